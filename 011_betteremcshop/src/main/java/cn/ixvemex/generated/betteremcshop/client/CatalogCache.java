/*
 * Collects a catalog that arrives in ordered chunks for one revision and expected size, then
 * converts the products into indexed entries in bounded batches. append accepts only a chunk that
 * continues the sequence. The chunk that brings the total exactly to expected must be the last
 * one, and that completes the download. indexBatch moves the index list along behind the product
 * list, and ready reports when both are complete and equal in length. withoutIndex copies the
 * downloaded products with an empty index so indexing can run again.
 */
package cn.ixvemex.generated.betteremcshop.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

final class CatalogCache<P, I> {
    private final int revision;
    private final int expected;
    private final List<P> products = new ArrayList<>();
    private final List<I> indexed = new ArrayList<>();
    /**
     * The read-only views wrap the live lists, so callers see later appends and indexing.
     */
    private final List<P> productView = Collections.unmodifiableList(products);
    private final List<I> indexView = Collections.unmodifiableList(indexed);
    private boolean started;
    private boolean downloaded;

    CatalogCache(int revision, int expected) {
        if (expected < 0) throw new IllegalArgumentException("商品数量不能为负数");
        this.revision = revision;
        this.expected = expected;
    }

    int revision() { return revision; }
    int expected() { return expected; }
    List<P> products() { return productView; }
    List<I> indexed() { return indexView; }
    boolean downloaded() { return downloaded; }
    boolean ready() { return downloaded && indexed.size() == products.size(); }

    boolean compatible(int revision, int expected) {
        return this.revision == revision && this.expected == expected;
    }

    boolean reusable(int revision, int expected) {
        return downloaded && compatible(revision, expected);
    }

    boolean append(int revision, int expected, boolean first, boolean last, List<P> chunk) {
        // first == started rejects a second first chunk, or a later chunk before any first one.
        // Nothing is accepted once the download is complete.
        if (this.revision != revision || this.expected != expected || downloaded || first == started) {
            return false;
        }
        // Summed as a long so a huge chunk cannot wrap an int.
        long count = (long) products.size() + chunk.size();
        // Example: expected 10 with 6 held and a chunk of 4 makes 10, so that chunk must be
        // flagged last. An empty chunk that is not last makes no progress and is refused.
        if (count > expected || last != (count == expected) || (!last && chunk.isEmpty())) {
            return false;
        }
        products.addAll(chunk);
        started = true;
        downloaded = last;
        return true;
    }

    void indexBatch(int limit, Function<P, I> indexer) {
        // Indexing resumes where it stopped; with 300 products, 128 indexed and a limit of 128, it
        // indexes up to 256.
        int end = Math.min(products.size(), indexed.size() + limit);
        while (indexed.size() < end) {
            indexed.add(indexer.apply(products.get(indexed.size())));
        }
    }

    CatalogCache<P, I> withoutIndex() {
        CatalogCache<P, I> copy = new CatalogCache<>(revision, expected);
        copy.products.addAll(products);
        copy.started = started;
        copy.downloaded = downloaded;
        return copy;
    }
}
