/*
 * List row carrying a section header text and the number of tasks in that section, typed
 * TYPE_HEADER. Equality and hash use both the header and the count, so a header whose count
 * changes compares as a different item.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import np.ua.awis_mobile.mvp.route.address_details.GroupHelper;

public class HeaderItem extends ListItem {
    private String header;
    /**
     * Count shown with the header; it is set by the caller and stays 0 if never set.
     */
    private int mQuantityInGroup;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HeaderItem that = (HeaderItem) o;

        if (mQuantityInGroup != that.mQuantityInGroup) return false;
        return header != null ? header.equals(that.header) : that.header == null;
    }

    @Override
    public int hashCode() {
        int result = header != null ? header.hashCode() : 0;
        result = 31 * result + mQuantityInGroup;
        return result;
    }

    public int getQuantityInGroup() {
        return mQuantityInGroup;
    }

    public void setQuantityInGroup(int mQuantityInGroup) {
        this.mQuantityInGroup = mQuantityInGroup;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

    @Override
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public GroupHelper getData() {
        // Header rows hold no GroupHelper, so callers must check getType() before asking for data,
        // or this throws.
        throw new RuntimeException("Get data not implemented for header item. Use getHeader()");
    }
}
