/*
 * Implements Spring's Pageable over a raw row offset and size instead of a page index, so a page
 * can start at any row. The setters change an instance in place, while next, previousOrFirst,
 * first and withPage return new instances. Navigation moves the offset by one size.
 */
package gr.belbefen.tools.elastic.query;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public class OffsetBasedPageable implements Pageable {

    private int offset;

    private int size;

    /**
     * No setter changes this field, and navigation builds new instances with the default, so the
     * sort is always unsorted.
     */
    private Sort sort = Sort.unsorted();

    public OffsetBasedPageable() {
        this.offset = 0;
        // By default the page covers everything from the start: offset 0 and size
        // Integer.MAX_VALUE.
        this.size = Integer.MAX_VALUE;
    }

    public OffsetBasedPageable(int offset, int size) {
        this.offset = offset;
        this.size = size;
    }

    @Override
    public int getPageNumber() {
        // Integer division, so offset 25 with size 10 gives page 2. A size of zero gives 0 instead
        // of dividing by zero.
        return this.size != 0 ? this.offset / this.size : 0;
    }

    public void setPageSize(int size) {
        this.size = size;
    }

    @Override
    public int getPageSize() {
        return this.size;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    @Override
    public Sort getSort() {
        return this.sort;
    }

    @Override
    public Pageable next() {
        return new OffsetBasedPageable(this.offset + this.size, this.size);
    }

    @Override
    public Pageable previousOrFirst() {
        // Clamped at 0, so offset 5 with size 10 gives offset 0.
        return new OffsetBasedPageable(Math.max(this.offset - this.size, 0), this.size);
    }

    @Override
    public Pageable first() {
        return new OffsetBasedPageable(0, this.size);
    }

    @Override
    public Pageable withPage(int pageNumber) {
        // withPage(3) with size 10 gives offset 30; any offset off a page boundary is discarded.
        return new OffsetBasedPageable(pageNumber * this.size, this.size);
    }

    public boolean hasPrevious() {
        // This is true only when a whole page fits before the offset: offset 10 with size 10 gives
        // true, and offset 5 gives false.
        return this.offset - this.size >= 0;
    }
}
