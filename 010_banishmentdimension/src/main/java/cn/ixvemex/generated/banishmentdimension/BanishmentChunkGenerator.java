/*
 * Builds each chunk as two flat layers covering every column: one block type at height BEDROCK_Y
 * (0) and another at WATER_Y (1), with every biome entry set to one fixed biome. The remaining
 * callbacks add nothing. They have empty bodies, return false or null, or give an empty spawn
 * list.
 */
package cn.ixvemex.generated.banishmentdimension;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.EnumCreatureType;
import net.minecraft.init.Biomes;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.IChunkGenerator;

public class BanishmentChunkGenerator implements IChunkGenerator {
   private static final int BEDROCK_Y = 0;
   private static final int WATER_Y = 1;
   private final World world;

   public BanishmentChunkGenerator(World world) {
      this.world = world;
   }

   @SuppressWarnings("deprecation")
   public Chunk func_185932_a(int x, int z) {
      Chunk chunk = new Chunk(this.world, x, z);
      // Local coordinates run 0 to 15 on both axes, so the two nested loops cover all 256 columns
      // of the chunk.
      for(int lx = 0; lx < 16; ++lx) {
         for(int lz = 0; lz < 16; ++lz) {
            chunk.func_177436_a(new BlockPos(lx, BEDROCK_Y, lz), Blocks.field_150357_h.func_176223_P());
            chunk.func_177436_a(new BlockPos(lx, WATER_Y, lz), Blocks.field_150355_j.func_176223_P());
         }
      }
      // Each byte in the chunk's biome array is overwritten, so the whole chunk reports the same
      // biome id.
      byte[] biomes = chunk.func_76605_m();
      for(int i = 0; i < biomes.length; ++i) {
         biomes[i] = (byte) Biome.func_185362_a(Biomes.field_76772_c);
      }
      chunk.func_76603_b();
      chunk.func_177446_d(true);
      chunk.func_177421_e(true);
      chunk.func_76613_n();
      chunk.func_76630_e();
      return chunk;
   }

   @Override
   public void func_185931_b(int x, int z) {
   }

   @Override
   public boolean func_185933_a(Chunk chunk, int x, int z) {
      return false;
   }

   @Override
   public List<Biome.SpawnListEntry> func_177458_a(EnumCreatureType creatureType, BlockPos pos) {
      // A new list is built on every call, so a caller that edits it cannot affect later calls.
      return new ArrayList<>();
   }

   @Override
   public BlockPos func_180513_a(World worldIn, String structureName, BlockPos from, boolean findUnexplored) {
      return null;
   }

   @Override
   public void func_180514_a(Chunk chunk, int x, int z) {
   }

   @Override
   public boolean func_193414_a(World worldIn, String structureName, BlockPos pos) {
      return false;
   }
}
