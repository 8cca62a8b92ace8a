/*
 * Client screen for browsing a shop catalog, filling a cart and submitting a checkout to the
 * server. All drawing and hit-testing happens in a fixed layout space 760 units wide, which is
 * scaled and offset into the window; mouse events are converted the same way. Products are
 * narrowed by category and search text into the visible grid. The cart maps product ids to counts,
 * and market prices apply only while the market cache's revision matches the catalog's. Checkout
 * sends the cart with a new request id and stays pending until a reply carrying that id arrives;
 * tick, receive and render all read the same pending/invalid/ready flags.
 */
package cn.ixvemex.generated.betteremcshop.client;

import cn.ixvemex.generated.betteremcshop.MarketPricing;
import cn.ixvemex.generated.betteremcshop.ShopNetwork;
import cn.ixvemex.generated.betteremcshop.ShopQuantity;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class ShopScreen extends Screen {
    /**
     * Layout constants in unscaled layout units: W is the panel width, GX/GY the product grid
     * origin, COLS×CELL the grid cell layout, CX the cart column's left edge and CART_ROW the
     * height of each cart row. Colors are ARGB with full alpha.
     */
    private static final int W = 760, GX = 150, GY = 86, COLS = 20, CELL = 20, CX = 576, CART_ROW = 50; private static final int TEXT = 0xffe3edf5, MUTED = 0xff91a4b8, ACCENT = 0xff5de0c2;
    /**
     * rememberedQuantity is static, so the last valid quantity typed carries over to the next
     * screen opened in the same client. shownMarketRound tracks which round has been announced;
     * renderedMarketRound tracks which round was last drawn. broadcastRound starts at -1 so the
     * first render rebuilds the ticker lines.
     */
    private static int rememberedQuantity = 1; private final UUID session; private final int revision, expected; private final ShopCatalog catalog; private final MarketCache market; private final MarketCategory marketCategory = new MarketCategory(); private final List<FormattedCharSequence> broadcasts = new ArrayList<>(); private long shownMarketRound, renderedMarketRound, broadcastRound = -1L, broadcastStarted; private int broadcastProducts = -1;
    /**
     * Cart keys are product ids, and they are also used directly as indexes into indexed. A
     * LinkedHashMap keeps checkout lines in insertion order.
     */
    private final List<ShopNetwork.Product> products; private final List<ShopCatalog.Indexed> indexed; private final LinkedHashMap<Integer,Integer> cart=new LinkedHashMap<>(); private final List<ShopCatalog.Indexed> filtered=new ArrayList<>(); private final List<ShopCatalog.Category> categories; private final List<Notice> notices=new ArrayList<>();
    private final ClickFeedback clicks = new ClickFeedback(); private long frameTime; private String selected="", balance, query="";
    /**
     * dragBar is 0 when no scrollbar is held, 1 for the product grid, 2 for categories and 3 for
     * the cart. request counts checkouts so that a reply can be matched to the latest submission.
     */
    private boolean ready,invalid,pending,timeoutNotified; private int gridScroll,modScroll,cartScroll,h,rows,modRows,cartRows,dragBar,request,ticks;
    private long submittedAt;
    /**
     * scale, ox and oy map layout units to screen pixels as screen = offset + layout × scale. They
     * are recomputed in init on every resize.
     */
    private float scale = 1F, ox, oy; private ShopLayout layout;
    private EditBox search,quantity; private Button checkout,clear;
    /**
     * A notice's y starts as NaN so that the first render snaps it to its slot instead of easing
     * in from 0.
     */
    private static final class Notice { final String text; final boolean error; final long time=System.currentTimeMillis(); double y=Double.NaN; Notice(String text,boolean error){ this.text=text; this.error=error; } }

    /**
     * The filter is only built when the catalog is already complete. Otherwise tick builds it once
     * the catalog becomes ready.
     */
    ShopScreen(UUID session,ShopCatalog catalog, MarketCache market,String balance){super(tr("title")); this.session=session; this.catalog=catalog; this.market=market; this.balance=balance; shownMarketRound=market.round(); revision=catalog.data.revision(); expected=catalog.data.expected(); products=catalog.products; indexed=catalog.indexed; categories=catalog.categories; ready=catalog.ready(); if(ready) refilter();}

    public UUID session(){return session;}
    /**
     * format parses a decimal string as a BigInteger and groups digits with the root locale, so
     * "1234567" becomes "1,234,567". A non-numeric string is returned unchanged. fit cuts text
     * that is too wide down to width-9 and appends an ellipsis.
     */
    private static MutableComponent tr(String key,Object... args){return Component.translatable("shop.better_emc_shop."+key,args);} private static String format(String value){try{return NumberFormat.getIntegerInstance(Locale.ROOT).format(new BigInteger(value));}catch(NumberFormatException error){return value;}} private static String format(BigInteger value){return format(value.toString());} private String fit(String text,int width){return font.width(text)<=width?text:font.plainSubstrByWidth(text,Math.max(0,width-9))+"…";}

    @Override protected void init(){
        // Every size derives from the layout's content height h. For example, h=400 gives
        // rows=(400-86-40-6)/20=13, modRows=(400-86-22)/26=11 and cartRows=(400-86-50-40)/50=4.
        // broadcastRound is reset so the ticker text is re-split for the new layout.
        clicks.clear(); layout=ShopLayout.forWindow(width,height); scale=layout.scale(); h=layout.contentHeight(); ox=layout.left(); oy=layout.top(); notices.forEach(notice->notice.y=Double.NaN); rows=(h-GY-CELL*2-6)/CELL; modRows=(h-GY-22)/26; cartRows=(h-GY-CART_ROW-40)/CART_ROW; broadcastRound=-1L;
        // The search box is recreated on each init but restored from query, so a resize keeps the
        // filter.
        search=addRenderableWidget(new EditBox(font,GX,47,270,20,tr("search"))); search.setMaxLength(100); search.setHint(tr("search_hint")); search.setValue(query); search.setResponder(value->{query=value; refilter();});
        // The filter accepts only digits up to ShopQuantity.INPUT_DIGITS long. Only positive
        // parses are remembered, so clearing the box leaves rememberedQuantity unchanged.
        quantity=addRenderableWidget(new EditBox(font,435,47,115,20,tr("quantity"))); quantity.setMaxLength(ShopQuantity.INPUT_DIGITS); quantity.setFilter(value->value.matches("[0-9]{0,"+ShopQuantity.INPUT_DIGITS+"}")); quantity.setValue(Integer.toString(rememberedQuantity)); quantity.setResponder(value->{int parsed=readQuantity(); if(parsed>0)rememberedQuantity=parsed;});
        // Clearing is refused while a checkout is pending, so the cart cannot change underneath an
        // outstanding request.
        clear=addRenderableWidget(Button.builder(tr("clear"),button->{if(!pending&&!cart.isEmpty()){cart.clear(); cartScroll=0; clicks.clear(); feedback(button,ClickFeedback.Kind.REMOVE); notice(tr("cleared"),false);}}).bounds(CX,h-29,51,20).build());
        checkout=addRenderableWidget(Button.builder(tr("checkout"),button->checkout()).bounds(633,h-29,115,20).build());
        addRenderableWidget(Button.builder(Component.literal("×"),button->onClose()).bounds(731,10,19,18).build());
        clampScroll();
    }

    /**
     * A request id of -1 marks the screen invalid whatever else the reply says. A reply affects
     * pending only when its id matches the latest request. Success empties the cart, and
     * "prices_changed" invalidates the screen so the player must reopen it. Any non-empty message
     * becomes a notice, shown as an error when the reply did not succeed.
     */
    public void receive(ShopNetwork.Reply packet){balance=packet.balance(); if(packet.request()==-1){invalid=true; pending=false; feedback(checkout,ClickFeedback.Kind.ERROR);} if(packet.request()==request&&pending){pending=false; if(packet.success()){cart.clear(); cartScroll=0;} if(packet.message().equals("prices_changed")) invalid=true; feedback(checkout,packet.success()?ClickFeedback.Kind.SUCCESS:ClickFeedback.Kind.ERROR);} if(!packet.message().isEmpty()) notice(tr(packet.message(),packet.count(),format(packet.spent())),!packet.success());}

    /**
     * The screen closes itself when the player is missing or dead. A market round change is
     * announced only when a round was already recorded, so the first round is stored silently.
     * Every 40 ticks a kind-1 action is sent while the screen is valid. The 15-second timeout
     * notice fires once per submission, because checkout resets timeoutNotified.
     */
    @Override public void tick(){super.tick(); if(minecraft.player==null||!minecraft.player.isAlive()){onClose(); return;} if(!ready&&catalog.ready()){ready=true; refilter(); notice(tr("loaded",products.size()),false);} if(!invalid&&market.matches(revision)&&market.round()!=shownMarketRound){if(shownMarketRound>0L) notice(tr("market_updated"),false); shownMarketRound=market.round();} refreshMarketCategory(); if(++ticks%40==0&&!invalid) send(1,List.of(),0); if(pending&&!timeoutNotified&&System.currentTimeMillis()-submittedAt>15_000L){timeoutNotified=true; notice(tr("waiting"),true);}}

    /**
     * The grid is rebuilt only when the market category actually changed and is currently
     * selected. The market category's count comes from marketCategory instead of the catalog's
     * fixed count.
     */
    private void refreshMarketCategory(){if(marketCategory.refresh(revision,indexed.size(),market)&&"#market".equals(selected)) refilter();} private int categoryCount(ShopCatalog.Category category){return "#market".equals(category.id)?marketCategory.count():category.count;}
    /**
     * The market category is refreshed first so that its membership test matches the current
     * market. Scroll resets to the top, and pending click pulses are dropped because grid
     * positions move.
     */
    private void refilter(){clicks.clear(); marketCategory.refresh(revision,indexed.size(),market); filtered.clear(); for(var item:indexed) if(marketCategory.includes(selected,item.mod,item.product.id())&&SearchIndex.matches(item.search,query)) filtered.add(item); gridScroll=0; clampScroll();}
    /**
     * Before init creates the box, the remembered value is used.
     */
    private int readQuantity(){if(quantity==null)return rememberedQuantity; return ShopQuantity.parse(quantity.getValue());}
    /**
     * Sums each line's quote total as a BigInteger, so large carts cannot overflow a long.
     */
    private BigInteger total(){BigInteger sum=BigInteger.ZERO; for(var entry:cart.entrySet()) sum=sum.add(quote(indexed.get(entry.getKey()).product,entry.getValue()).total()); return sum;}
    /**
     * Market percent and discount quota count as zero whenever the cache belongs to a different
     * catalog revision.
     */
    private int percent(ShopNetwork.Product product){return market.matches(revision)?market.percent(product.id()):0;}
    private int remaining(ShopNetwork.Product product){return market.matches(revision)?market.discountRemaining(product.id()):0;}
    private MarketPricing.Quote quote(ShopNetwork.Product product,int count){return MarketPricing.quote(product.price(),percent(product),count,remaining(product));}
    /**
     * cartEntries splits the cart into display rows with the same revision check applied to
     * percent and quota lookups.
     */
    private int available(ShopNetwork.Product product){return CartPricing.available(remaining(product),cart.getOrDefault(product.id(),0));} private List<CartPricing.Row> cartEntries(){return CartPricing.rows(cart,id->market.matches(revision)?market.percent(id):0,id->market.matches(revision)?market.discountRemaining(id):0);}
    /**
     * The row index is cartScroll plus the row under the cursor. For example, cartScroll=2 and
     * my=GY+120 give index 2+2=4.
     */
    private CartPricing.Row cartAt(double mx,double my){if(!inside(mx,my,CX,GY,168,cartRows*CART_ROW)) return null; var entries=cartEntries(); int index=cartScroll+((int)my-GY)/CART_ROW; return index<entries.size()?entries.get(index):null;}
    private boolean marketReady(){return market.usable(revision,System.nanoTime());}
    private long count(){return ShopQuantity.total(cart.values());}
    /**
     * Refusal notices take precedence in the order reopen, processing, then waiting. A new product
     * is refused once 128 distinct lines exist. When ShopQuantity.change returns the old count,
     * nothing changed and a limit or not-in-cart notice is shown. A result of 0 removes the key,
     * so the cart never stores zero counts. The return value is the signed change actually
     * applied.
     */
    private int change(int id,int amount){if(pending||invalid||!ready){notice(tr(invalid?"reopen":pending?"processing":"market_waiting"),true);return 0;} int old=cart.getOrDefault(id,0); if(old==0&&amount>0&&cart.size()>=128){notice(tr("cart_limit"),true); return 0;} int n=ShopQuantity.change(old,amount); if(n==old){notice(tr(amount>0?"quantity_limit":"not_in_cart"),true); return 0;} if(n==0)cart.remove(id);else cart.put(id,n); notice(tr(amount>0?"added":"removed",indexed.get(id).name,Math.abs(n-old)),false); clampScroll(); return n-old;}
    /**
     * An amount of 0 stands for an unusable quantity. The pulse colour follows the sign of the
     * applied change, and any refusal shows as ERROR.
     */
    private void changeAt(int id,int amount,ClickFeedback.Area area,ClickFeedback.Box box,double mx,double my){int delta;if(amount==0){notice(tr("invalid_quantity"),true);delta=0;}else delta=change(id,amount);clicks.add(delta>0?ClickFeedback.Kind.ADD:delta<0?ClickFeedback.Kind.REMOVE:ClickFeedback.Kind.ERROR,area,box,mx,my,id,System.nanoTime());}
    /**
     * Widget pulses are centred on the widget and carry product id -1, so no product cell reacts
     * to them.
     */
    private void feedback(AbstractWidget widget,ClickFeedback.Kind kind){if(widget==null)return;ClickFeedback.Box box=new ClickFeedback.Box(widget.getX(),widget.getY(),widget.getWidth(),widget.getHeight());clicks.add(kind,ClickFeedback.Area.CONTROL,box,box.x()+box.width()/2.0,box.y()+box.height()/2.0,-1,System.nanoTime());}
    // Refuses to submit if the market round changed since the prices were last drawn.
    private void checkout(){if(pending||invalid||cart.isEmpty()||!ready||!marketReady()){feedback(checkout,ClickFeedback.Kind.ERROR);return;}if(renderedMarketRound!=market.round()){notice(tr("market_changed"),true);feedback(checkout,ClickFeedback.Kind.ERROR);return;}var lines=cart.entrySet().stream().map(e->new ShopNetwork.Line(e.getKey(),e.getValue())).toList(); pending=true; timeoutNotified=false; submittedAt=System.currentTimeMillis(); feedback(checkout,ClickFeedback.Kind.SUBMIT); send(0,lines,++request);}
    /**
     * Every action carries the session, the catalog revision and the current market round. Kind 0
     * is sent by checkout, 1 by tick and 2 by removed.
     */
    private void send(int kind,List<ShopNetwork.Line> lines,int requestId){PacketDistributor.sendToServer(new ShopNetwork.Action(session,revision,market.round(),requestId,kind,lines));}

    /**
     * Keeps at most five notices by dropping the oldest.
     */
    private void notice(Component message,boolean error){notices.add(new Notice(message.getString(),error)); if(notices.size()>5)notices.remove(0);}
    @Override public void onClose(){super.onClose();}
    /**
     * The final kind-2 action is sent only while a connection exists.
     */
    @Override public void removed(){if(minecraft.getConnection()!=null) send(2,List.of(),0); super.removed();}
    @Override public boolean isPauseScreen(){return false;}
    @Override public void renderBackground(GuiGraphics graphics,int x,int y,float partial){}

    @Override public void render(GuiGraphics g,int screenX,int screenY,float partial){
        // Mouse coordinates are converted into layout units. With ox=100, scale=2 and screenX=300,
        // x=100. All later drawing happens under the scaled pose.
        frameTime=System.nanoTime(); clicks.active(frameTime); refreshMarketCategory(); clampScroll(); g.fill(0,0,width,height,0xc008101a); int x=(int)((screenX-ox)/scale), y=(int)((screenY-oy)/scale); g.pose().pushPose(); g.pose().translate(ox,oy,0); g.pose().scale(scale,scale,1); g.fill(0,0,W,h+78,0xff101c2b); g.renderOutline(0,0,W,h+78,0xff324859); g.fill(12,h,W-12,h+1,0xff324859); g.fill(0,0,W,2,ACCENT);
        g.drawString(font,title,14,14,TEXT,false); g.drawString(font,fit(tr("balance",format(balance)).getString(),425),230,14,ACCENT,false); g.drawString(font,tr("categories"),14,GY-32,MUTED,false); g.drawString(font,tr("quantity"),435,35,MUTED,false); g.drawString(font,tr("search_label"),GX,35,MUTED,false);
        int splitRight = 558;
        int panelRight = W - 12;
        g.drawString(font,fit(tr("cart_title",cart.size(),count()).getString(),panelRight-CX),CX,GY-32,TEXT,false); g.drawString(font,tr("cart_hint"),CX,GY-14,MUTED,false); g.drawString(font,tr("product_count",filtered.size()),GX,73,MUTED,false);
        g.fill(12,GY-2,137,h-12,0xff0b1420); g.fill(GX-2,GY-2,splitRight,GY+rows*CELL+2,0xff0b1420); g.fill(CX-4,GY-2,panelRight,h-89,0xff0b1420);
        renderCategories(g,x,y); renderProducts(g,x,y); renderCart(g,x,y);
        // An unparseable balance counts as not enough. The status line picks the first applicable
        // state: reopen, processing, market waiting, insufficient funds, then the normal hint.
        var totalValue=total(); g.drawString(font,tr("total"),CX,h-80,MUTED,false); g.drawString(font,fit(format(totalValue)+" EMC",panelRight-CX),CX,h-65,TEXT,false); boolean enough; try{enough=new BigInteger(balance).compareTo(totalValue)>=0;}catch(NumberFormatException e){enough=false;} String key=invalid?"reopen":pending?"processing":!marketReady()?"market_waiting":!enough?"insufficient_short":"safe_checkout"; g.drawString(font,fit(tr(key).getString(),panelRight-CX),CX,h-45,!invalid&&enough?MUTED:0xffff9d93,false);
        // These enable conditions mirror the ones checked in checkout and in the disabled-button
        // branch of mouseClicked. The quantity text turns red when it does not parse to a usable
        // value.
        checkout.active=ready&&marketReady()&&!pending&&!invalid&&!cart.isEmpty()&&enough; clear.active=!pending&&!cart.isEmpty(); quantity.setTextColor(readQuantity()<0?0xffff7777:TEXT); g.drawString(font,fit(tr("controls").getString(),GX+260),GX,h-29,MUTED,false); g.drawString(font,tr("row_info",gridScroll+1,Math.max(1,(filtered.size()+COLS-1)/COLS)),GX,h-15,MUTED,false);
        // Widgets receive layout coordinates because the pose is already scaled.
        super.render(g,x,y,partial);
        renderMarket(g);
        // Tooltips are drawn after popPose in real screen coordinates and are suppressed while a
        // click pulse asks for it. renderedMarketRound is stored last, so checkout compares
        // against prices that have actually been drawn.
        renderNotices(g); renderClicks(g); g.pose().popPose(); if(!clicks.suppressTooltip(frameTime))renderHover(g,x,y,screenX,screenY); renderedMarketRound=market.round();
    }

    /**
     * Each category row is 26 units tall, and the selected row keeps its highlight even without
     * hover.
     */
    private void renderCategories(GuiGraphics g,int mx,int my){for(int i=0;i<modRows&&modScroll+i<categories.size();i++){var c=categories.get(modScroll+i); int y=GY+i*26; boolean hover=inside(mx,my,14,y,118,25); if(selected.equals(c.id)||hover) g.fill(14,y,132,y+25,selected.equals(c.id)?0xff234a4f:0xff203040); g.renderItem(c.icon,17,y+4); g.drawString(font,fit(c.name,92),36,y+3,selected.equals(c.id)?ACCENT:TEXT,false); g.drawString(font,Integer.toString(categoryCount(c)),36,y+14,MUTED,false);}scrollbar(g,133,GY,modRows*26,modScroll,categories.size(),modRows);}

    /**
     * Cell index is (gridScroll+row)×COLS+col. For example, gridScroll=2, row=1 and col=5 give 65.
     * The small accent bar in the top-right corner marks products that are in the cart. Outlines
     * are drawn in a separate pass after all cells.
     */
    private void renderProducts(GuiGraphics g,int mx,int my){if(!ready){g.drawCenteredString(font,tr("loading",indexed.size(),expected),GX+200,GY+35,ACCENT);return;}if("#market".equals(selected)&&!marketReady()){g.drawCenteredString(font,tr(invalid?"reopen":"market_waiting"),GX+200,GY+35,MUTED);return;}if(filtered.isEmpty())g.drawCenteredString(font,tr("#market".equals(selected)&&query.isBlank()?"market_empty":"no_results"),GX+200,GY+35,MUTED); for(int row=0;row<rows;row++)for(int col=0;col<COLS;col++){int i=(gridScroll+row)*COLS+col;if(i<filtered.size()){var item=filtered.get(i);int px=GX+col*CELL,py=GY+row*CELL;boolean hover=inside(mx,my,px,py,CELL,CELL);g.fill(px,py,px+CELL-1,py+CELL-1,hover?0xff34565e:0xff192b3b);ClickFeedback.Pulse pulse=clicks.product(item.product.id(),frameTime);if(pulse!=null)g.fill(px+1,py+1,px+CELL-2,py+CELL-2,pulse.color(frameTime,85));renderAnimatedItem(g,item,px+2,py+2,pulse);int n=cart.getOrDefault(item.product.id(),0);if(n>0)g.fill(px+CELL-7,py+1,px+CELL-2,py+4,ACCENT);}} renderProductOutlines(g); scrollbar(g,GX+COLS*CELL+2,GY,rows*CELL,gridScroll,(filtered.size()+COLS-1)/COLS,rows);}

    // Outlines are drawn in raw window pixels so they stay one pixel wide at any GUI scale.
    private void renderProductOutlines(GuiGraphics g){double guiScale=minecraft.getWindow().getGuiScale();g.pose().pushPose();try{g.pose().setIdentity();g.pose().translate(0.0F,0.0F,250.0F);g.pose().scale((float)(1.0/guiScale),(float)(1.0/guiScale),1.0F);g.drawManaged(()->{for(int row=0;row<rows;row++)for(int col=0;col<COLS;col++){int i=(gridScroll+row)*COLS+col;if(i<filtered.size()){var item=filtered.get(i);int color=MarketPresentation.productOutline(percent(item.product),cart.getOrDefault(item.product.id(),0)>0,ACCENT);if(color!=0){PixelOutline outline=PixelOutline.of(layout,GX+col*CELL,GY+row*CELL,CELL-1,CELL-1,guiScale);for(PixelOutline.Band band:outline.bands())g.fill(band.left(),band.top(),band.right(),band.bottom(),color);}}}});}finally{g.pose().popPose();}}

    /**
     * The name is clipped with a scissor rather than fit. When a market percent applies, the
     * struck-through original is price×count computed as a BigInteger. The quota line appears only
     * for discounted products, and the × drawn at right-15 falls in the removal column that
     * mouseClicked tests.
     */
    private void renderCart(GuiGraphics g,int mx,int my){var entries=cartEntries(); for(int row=0;row<cartRows&&cartScroll+row<entries.size();row++){var entry=entries.get(cartScroll+row); var item=indexed.get(entry.id()); int py=GY+row*CART_ROW,right=CX+168;if(inside(mx,my,CX,py,168,CART_ROW-1))g.fill(CX,py,right,py+CART_ROW-1,0xff243444);int percent=entry.percent();ClickFeedback.Pulse pulse=clicks.product(entry.id(),frameTime);if(pulse!=null){g.fill(CX,py,right,py+CART_ROW-1,pulse.color(frameTime,40));g.fill(CX,py,CX+2,py+CART_ROW-1,pulse.color(frameTime,230));}renderAnimatedItem(g,item,CX+2,py+6,pulse);enableLocalScissor(g,CX+35,py,right-23,py+16);g.drawString(font,MarketPresentation.name(item.product.stack()),CX+35,py+3,TEXT,false);g.disableScissor();if(percent!=0){String original=fit(format(BigInteger.valueOf(item.product.price()).multiply(BigInteger.valueOf(entry.count()))),110);g.drawString(font,Component.literal(original).withStyle(s->s.withStrikethrough(true)),CX+35,py+15,MUTED,false);renderPriceBadge(g,CX+2,py+6,percent);}else if(entry.originalOverflow()){g.drawString(font,fit(tr("cart_original").getString(),110),CX+35,py+15,MUTED,false);}g.drawString(font,fit("×"+entry.count()+"  "+format(entry.total(item.product.price())),110),CX+35,py+27,percent!=0?MarketPresentation.color(percent):ACCENT,false);if(percent(item.product)<0){int available=available(item.product);String text=tr("discount_short",available,market.discountLimit(item.product.id())).getString();g.drawString(font,fit(text,160),CX+2,py+39,available>0?MarketPresentation.color(-1):MUTED,false);}g.drawString(font,"×",right-15,py+16,0xffff9d93,false);}if(entries.isEmpty())g.drawCenteredString(font,tr("empty_cart"),CX+84,GY+38,MUTED);scrollbar(g,CX+169,GY,cartRows*CART_ROW,cartScroll,entries.size(),cartRows);}

    /**
     * A pulsing icon is scaled about its centre, so it grows in place instead of drifting toward a
     * corner.
     */
    private void renderAnimatedItem(GuiGraphics g,ShopCatalog.Indexed item,int x,int y,ClickFeedback.Pulse pulse){if(pulse==null){g.renderItem(item.product.stack(),x,y);return;}float scale=pulse.iconScale(frameTime);g.pose().pushPose();g.pose().translate(x+8,y+8,0);g.pose().scale(scale,scale,1);g.renderItem(item.product.stack(),-8,-8);g.pose().popPose();}

    /**
     * Pulses are clipped to the panel and lifted to z=350 so they draw over items and outlines.
     */
    private void renderClicks(GuiGraphics g){enableLocalScissor(g,1,1,W-1,h-1);g.pose().pushPose();g.pose().translate(0.0F,0.0F,350.0F);g.drawManaged(()->renderClickPulses(g));g.pose().popPose();g.disableScissor();}
    /**
     * Pulses whose alpha falls below 8 are skipped. The ring radius grows from 3 to 22 with the
     * eased progress, stays two pixels thick for the first quarter, and has a second inner ring
     * until 65%. Six sparks sit at 30° plus multiples of 60°, moving outward from 7 to 29 units.
     */
    private void renderClickPulses(GuiGraphics g){for(ClickFeedback.Pulse pulse:clicks.active(frameTime)){double progress=pulse.progress(frameTime),eased=pulse.ease(frameTime);int color=pulse.color(frameTime,235);if((color>>>24)<8)continue;ClickFeedback.Box box=pulse.box();if(pulse.area()==ClickFeedback.Area.CONTROL||pulse.area()==ClickFeedback.Area.CATEGORY){g.renderOutline(box.x(),box.y(),box.width(),box.height(),color);g.renderOutline(box.x()+1,box.y()+1,box.width()-2,box.height()-2,pulse.color(frameTime,130));}int radius=(int)Math.round(3+19*eased);renderClickRing(g,pulse.x(),pulse.y(),radius,color,progress<.25?2:1);if(progress<.65)renderClickRing(g,pulse.x(),pulse.y(),Math.max(2,radius-5),pulse.color(frameTime,110),1);for(int i=0;i<6;i++){double angle=i*Math.PI/3+Math.PI/6,distance=7+22*eased;int sx=(int)Math.round(pulse.x()+Math.cos(angle)*distance),sy=(int)Math.round(pulse.y()+Math.sin(angle)*distance),size=progress<.35?2:1;g.fill(sx,sy,sx+size,sy+size,color);}}}
    /**
     * Draws the ring one scanline at a time. For radius 3 and thickness 1: at dy=0 the outer
     * half-width is 3 and the inner is 2, giving one pixel on each side. At dy=±3, |dy| exceeds
     * the inner radius, so one solid span of width 1 is filled.
     */
    private void renderClickRing(GuiGraphics g,double cx,double cy,int radius,int color,int thickness){for(int dy=-radius;dy<=radius;dy++){int outer=(int)Math.floor(Math.sqrt(radius*radius-dy*dy)),innerRadius=Math.max(0,radius-thickness),inner=Math.abs(dy)<=innerRadius?(int)Math.floor(Math.sqrt(innerRadius*innerRadius-dy*dy)):-1,x=(int)Math.round(cx),y=(int)Math.round(cy)+dy;if(inner<0)g.fill(x-outer,y,x+outer+1,y+1,color);else{g.fill(x-outer,y,x-inner,y+1,color);g.fill(x+inner+1,y,x+outer+1,y+1,color);}}}
    /**
     * The badge is scaled to 70% and anchored at the lower-right of the icon. Positive percents
     * get a leading "+".
     */
    private void renderPriceBadge(GuiGraphics g,int iconX,int iconY,int percent){String text=(percent>0?"+":"")+percent+"%";g.pose().pushPose();g.pose().translate(iconX+7F,iconY+13F,250F);g.pose().scale(.7F,.7F,1F);int width=font.width(text)+4,color=MarketPresentation.color(percent);g.fill(0,0,width,12,percent<0?0xff103d27:0xff501e27);g.renderOutline(0,0,width,12,color);g.drawString(font,text,2,2,color,false);g.pose().popPose();}
    /**
     * Scrollbar thumb size is max(10, length×visible/total), and its position is proportional to
     * scroll/(total-visible). For example, length 260, visible 13 and total 16 give a thumb of 211
     * and, at scroll 3, an offset of 49. The market countdown rounds milliseconds up, so 61001 ms
     * shows "01:02". Ticker lines are re-split only when the round or the product count changes,
     * adjustments with ids beyond the product list are skipped, and lines wrap modulo their count
     * so the scroll loops.
     */
    private void scrollbar(GuiGraphics g,int x,int y,int length,int scroll,int total,int visible){g.fill(x,y,x+3,y+length,0xff1e3040);if(total<=visible)return;int size=Math.max(10,length*visible/total);int pos=y+(length-size)*scroll/(total-visible);g.fill(x,pos,x+3,pos+size,ACCENT);} private void enableLocalScissor(GuiGraphics graphics,int left,int top,int right,int bottom){var clip=layout.scissor(left,top,right,bottom);graphics.enableScissor(clip.left(),clip.top(),clip.right(),clip.bottom());} private void renderMarket(GuiGraphics g){int left=16,right=468;g.fill(left-4,h+4,right+4,h+78-4,0xff0b1420);g.fill(476,h+5,477,h+78-5,0xff324859);long now=System.nanoTime();long seconds=(market.remainingMillis(now)+999L)/1000L;String remaining=String.format(Locale.ROOT,"%02d:%02d",seconds/60L,seconds%60L);String header=tr("market_header",market.round(),remaining).getString();g.drawString(font,fit(header,right-left),left,h+8,ACCENT,false);int top=h+25,bottom=h+78-7;enableLocalScissor(g,left,top,right,bottom);if(invalid||!market.matches(revision)||!ready||!marketReady()){g.drawString(font,tr(invalid?"reopen":"market_waiting"),left,top+8,MUTED,false);}else if(market.adjustments().isEmpty()){g.drawString(font,tr("market_empty"),left,top+8,MUTED,false);}else{if(broadcastRound!=market.round()||broadcastProducts!=products.size()){broadcasts.clear();for(var change:market.adjustments()){if(change.id()>=products.size())continue;broadcasts.addAll(font.split(MarketPresentation.announcement(products.get(change.id()).stack(),change.percent()),right-left-4));}broadcastRound=market.round();broadcastProducts=products.size();broadcastStarted=now;}int step=18,count=broadcasts.size();if(count>0){double offset=MarketTicker.offset(now-broadcastStarted,count,step);int first=(int)(offset/step),shift=(int)(offset%step);for(int i=0;i<(bottom-top)/step+2;i++)g.drawString(font,broadcasts.get((first+i)%count),left,top+3+i*step-shift,TEXT,false);}}g.disableScissor();}

    /**
     * Notices expire after 3000 ms and fade over their last 600 ms. At an age of 2700 ms, alpha is
     * 255×300/600≈127. Each frame moves y 28% of the way toward its slot.
     */
    private void renderNotices(GuiGraphics g){long now=System.currentTimeMillis();notices.removeIf(notice->now-notice.time>=3000);enableLocalScissor(g,484,h+1,W-12,h+78-1);for(int i=0;i<notices.size();i++){var notice=notices.get(i);double target=ShopLayout.noticeY(h,i,notices.size());if(Double.isNaN(notice.y))notice.y=target;notice.y+=(target-notice.y)*.28;int alpha=(int)(255*Math.min(1.0,(3000-(now-notice.time))/600.0));if(alpha<8)continue;int y=(int)notice.y,color=(alpha<<24)|(notice.error?0xff9d93:0x5de0c2);g.fill(484,y,486,y+font.lineHeight,color);g.drawString(font,fit(notice.text,250),492,y,color,false);}g.disableScissor();}

    /**
     * The product grid is tested first, then cart rows, then the categories, cart title, total,
     * balance and notice areas. visualPercent uses the cart row's own percent, or 0 when a
     * discount has no units left, so the unit price shown is the one that would actually apply.
     */
    private void renderHover(GuiGraphics g,int x,int y,int screenX,int screenY){var item=productAt(x,y);var cartEntry=item==null?cartAt(x,y):null;if(cartEntry!=null)item=indexed.get(cartEntry.id());if(item!=null){var lines=new ArrayList<Component>(Screen.getTooltipFromItem(minecraft,item.product.stack()));int percent=percent(item.product);int visualPercent=cartEntry!=null?cartEntry.percent():percent<0&&available(item.product)==0?0:percent;if(percent!=0){lines.add(tr("original_price",format(Long.toString(item.product.price()))).withStyle(style->style.withStrikethrough(visualPercent!=0).withColor(MUTED)));lines.add(tr("market_change",MarketPresentation.percentage(percent,true)));}lines.add(tr(visualPercent<0?"discount_unit_price":"unit_price",format(MarketPricing.price(item.product.price(),visualPercent))));if(percent<0){lines.add(tr("discount_available",available(item.product),market.discountLimit(item.product.id())).withStyle(style->style.withColor(MarketPresentation.color(-1))));lines.add(tr("discount_quota",remaining(item.product),market.discountLimit(item.product.id())));lines.add(tr(remaining(item.product)==0?"discount_exhausted":available(item.product)==0?"discount_reserved":"discount_rule").withStyle(style->style.withColor(MUTED)));}var existing=cart.get(item.product.id());if(existing!=null){var quote=quote(item.product,existing);if(percent<0)lines.add(tr("discount_split",quote.discountedCount(),quote.originalCount()));if(cartEntry!=null){if(cartEntry.originalOverflow()||cartEntry.percent()<0)lines.add(tr(cartEntry.originalOverflow()?"cart_original_line":"cart_discount_line",cartEntry.count()));lines.add(tr("line_total",format(cartEntry.total(item.product.price()))));}lines.add(tr("product_total",format(quote.total())));}lines.add(tr("in_cart",cart.getOrDefault(item.product.id(),0)));lines.add(tr(cartEntry!=null?"cart_tooltip_controls":"tooltip_controls"));if(cartEntry!=null&&percent<0)lines.add(tr("cart_reallocate").withStyle(style->style.withColor(MUTED)));g.renderComponentTooltip(font,lines,screenX,screenY,item.product.stack());} else if(inside(x,y,14,GY,118,modRows*26)){int i=modScroll+(y-GY)/26; if(i<categories.size()){var category=categories.get(i); if("#market".equals(category.id))g.renderComponentTooltip(font,List.of(Component.literal(category.name+" · "+categoryCount(category)),tr("discount_items_hint")),screenX,screenY);else g.renderTooltip(font,Component.literal(category.name+" · "+categoryCount(category)),screenX,screenY);}} else if(inside(x,y,CX,GY-36,172,18)) g.renderTooltip(font,tr("cart_title",cart.size(),count()),screenX,screenY); else if(inside(x,y,CX,h-80,172,30)) g.renderTooltip(font,Component.literal(format(total())+" EMC"),screenX,screenY); else if(inside(x,y,230,10,425,21)) g.renderTooltip(font,Component.literal(format(balance)+" EMC"),screenX,screenY); else if(inside(x,y,484,h+1,264,76)) for(int i=0;i<notices.size();i++){var notice=notices.get(i);if(inside(x,y,484,(int)notice.y,264,14)){g.renderTooltip(font,Component.literal(notice.text),screenX,screenY);break;}}

    }

    /**
     * The bounds are half-open, so adjacent areas never both match one point.
     */
    private static boolean inside(double x,double y,int px,int py,int w,int h){return x>=px&&x<px+w&&y>=py&&y<py+h;}
    /**
     * Returns null in the same states where renderProducts draws no grid, so hidden cells cannot
     * be clicked.
     */
    private ShopCatalog.Indexed productAt(int x,int y){if(!ready||"#market".equals(selected)&&!marketReady())return null;if(!inside(x,y,GX,GY,COLS*CELL,rows*CELL))return null;int i=(gridScroll+(y-GY)/CELL)*COLS+(x-GX)/CELL;return i<filtered.size()?filtered.get(i):null;}

    // Cart rows: the "×" column or shift-right-click removes the whole line, right-click removes one step, left-click adds.
    @Override public boolean mouseClicked(double screenX,double screenY,int button){double x=(screenX-ox)/scale,y=(screenY-oy)/scale;if(button==0&&checkout.isMouseOver(x,y)&&!checkout.active){feedback(checkout,ClickFeedback.Kind.ERROR);notice(tr(invalid?"reopen":pending?"processing":cart.isEmpty()?"empty_cart":ready&&marketReady()?"insufficient_short":"market_waiting"),true);return true;}if(button==0&&clear.isMouseOver(x,y)&&!clear.active){feedback(clear,ClickFeedback.Kind.ERROR);notice(tr(pending?"processing":"empty_cart"),true);return true;}if(super.mouseClicked(x,y,button)){if(button==0){if(search.isMouseOver(x,y))feedback(search,ClickFeedback.Kind.NAVIGATE);else if(quantity.isMouseOver(x,y))feedback(quantity,ClickFeedback.Kind.NAVIGATE);}return true;}search.setFocused(false);quantity.setFocused(false);if(button==0){if(inside(x,y,GX+COLS*CELL,GY,8,rows*CELL))dragBar=1;else if(inside(x,y,131,GY,7,modRows*26))dragBar=2;else if(inside(x,y,CX+168,GY,6,cartRows*CART_ROW))dragBar=3;if(dragBar!=0){dragTo(y);return true;}}if(button==0&&inside(x,y,14,GY,118,modRows*26)){int i=modScroll+((int)y-GY)/26;if(i<categories.size()){selected=categories.get(i).id;refilter();clicks.add(ClickFeedback.Kind.NAVIGATE,ClickFeedback.Area.CATEGORY,new ClickFeedback.Box(14,GY+((int)y-GY)/26*26,118,25),x,y,-1,System.nanoTime());}return true;}var item=productAt((int)x,(int)y);if(item!=null&&(button==0||button==1)){int request=hasShiftDown()?item.product.stack().getMaxStackSize():readQuantity();ClickFeedback.Box box=new ClickFeedback.Box(GX+((int)x-GX)/CELL*CELL,GY+((int)y-GY)/CELL*CELL,CELL-1,CELL-1);changeAt(item.product.id(),request<1?0:button==0?request:-request,ClickFeedback.Area.PRODUCT,box,x,y);return true;}if(inside(x,y,CX,GY,168,cartRows*CART_ROW)&&(button==0||button==1)){var entry=cartAt(x,y);if(entry!=null){int id=entry.id(),request;if(x>=CX+147||button==1&&hasShiftDown())request=entry.removal(true);else if(button==1)request=entry.removal(false);else request=Math.max(0,hasShiftDown()?indexed.get(id).product.stack().getMaxStackSize():readQuantity());ClickFeedback.Box box=new ClickFeedback.Box(CX,GY+((int)y-GY)/CART_ROW*CART_ROW,168,CART_ROW-1);changeAt(id,request,ClickFeedback.Area.CART,box,x,y);}return true;}return false;}

    /**
     * Each scroll is clamped to [0, total-visible]. For example, 305 products give 16 grid rows,
     * so with 13 visible rows gridScroll stays at or below 3.
     */
    private void clampScroll(){gridScroll=Math.max(0,Math.min(gridScroll,Math.max(0,(filtered.size()+COLS-1)/COLS-rows)));modScroll=Math.max(0,Math.min(modScroll,Math.max(0,categories.size()-modRows)));cartScroll=Math.max(0,Math.min(cartScroll,Math.max(0,cartEntries().size()-cartRows)));}
    /**
     * The thumb is centred on the cursor, and frac maps the free track length onto the scroll
     * range. With an extent of 260, a thumb of 211 and y=GY+130, frac=(130-105.5)/49≈0.5, which
     * gives scroll 2 of 3.
     */
    private void dragTo(double y){clicks.clear();int visible=dragBar==1?rows:dragBar==2?modRows:cartRows,total=dragBar==1?(filtered.size()+COLS-1)/COLS:dragBar==2?categories.size():cartEntries().size(),extent=visible*(dragBar==1?CELL:dragBar==2?26:CART_ROW),thumb=Math.max(10,extent*Math.min(visible,total)/Math.max(1,total));double frac=Math.max(0,Math.min(1,(y-GY-thumb/2.0)/Math.max(1,extent-thumb)));int value=(int)Math.round(frac*Math.max(0,total-visible));if(dragBar==1)gridScroll=value;else if(dragBar==2)modScroll=value;else cartScroll=value;clampScroll();}
    /**
     * While a scrollbar is held, drags go to dragTo. Otherwise the deltas are scaled into layout
     * units as well.
     */
    @Override public boolean mouseDragged(double screenX,double screenY,int button,double dx,double dy){if(dragBar!=0&&button==0){dragTo((screenY-oy)/scale);return true;}return super.mouseDragged((screenX-ox)/scale,(screenY-oy)/scale,button,dx/scale,dy/scale);}
    @Override public boolean mouseReleased(double screenX,double screenY,int button){dragBar=0;return super.mouseReleased((screenX-ox)/scale,(screenY-oy)/scale,button);}
    /**
     * Each wheel notch moves three rows, and small deltas still move at least one; for example,
     * dy=0.1 gives 1. The subtraction makes scrolling up move toward the top.
     */
    @Override public boolean mouseScrolled(double screenX,double screenY,double dx,double dy){double x=(screenX-ox)/scale,y=(screenY-oy)/scale;int amount=(int)Math.copySign(Math.max(1,Math.round(Math.abs(dy)*3)),dy); if(dy==0)return false;if(inside(x,y,12,GY,126,modRows*26))modScroll-=amount;else if(inside(x,y,CX-4,GY,178,cartRows*CART_ROW))cartScroll-=amount;else if(inside(x,y,GX-2,GY,410,rows*CELL))gridScroll-=amount;else return super.mouseScrolled(x,y,dx,dy);clicks.clear();clampScroll();return true;}
    @Override public void mouseMoved(double screenX,double screenY){super.mouseMoved((screenX-ox)/scale,(screenY-oy)/scale);}
    /**
     * Escape closes the screen, and Ctrl+F moves focus to the search box.
     */
    @Override public boolean keyPressed(int key,int scan,int modifiers){if(key==GLFW.GLFW_KEY_ESCAPE){onClose();return true;}if(key==GLFW.GLFW_KEY_F&&hasControlDown()){setFocused(search);search.setFocused(true);quantity.setFocused(false);return true;}return super.keyPressed(key,scan,modifiers);}
}
