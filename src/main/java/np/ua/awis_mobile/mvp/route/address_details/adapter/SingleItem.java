/*
 * List row for one task entry that reports TYPE_SINGLE; it holds a header string and a
 * GroupHelper, just as GroupItem does, and differs only in its type code. Equality requires the
 * same GroupHelper instance, because GroupHelper has no equals of its own, plus equal headers.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import np.ua.awis_mobile.mvp.route.address_details.GroupHelper;

public class SingleItem extends ListItem {
    private String header;
    private GroupHelper mData;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SingleItem that = (SingleItem) o;

        if (mData != null ? !mData.equals(that.mData) : that.mData != null) return false;
        return header != null ? header.equals(that.header) : that.header == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals, 31 times the data hash plus the header hash with
        // nulls as 0, so equal items produce equal hashes.
        int result = mData != null ? mData.hashCode() : 0;
        result = 31 * result + (header != null ? header.hashCode() : 0);
        return result;
    }

    @Override
    public int getType() {
        return TYPE_SINGLE;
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
        return mData;
    }

    public void setData(GroupHelper mData) {
        this.mData = mData;
    }

}
