/*
 * List row that shows a grouped set of tasks under a header string and reports TYPE_GROUP.
 * Equality and hash combine the GroupHelper and the header; GroupHelper defines no equals, so two
 * items match only when they share the same GroupHelper instance and have equal headers.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import np.ua.awis_mobile.mvp.route.address_details.GroupHelper;

public class GroupItem extends ListItem {
    private String header;
    private GroupHelper mData;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupItem groupItem = (GroupItem) o;

        if (mData != null ? !mData.equals(groupItem.mData) : groupItem.mData != null)
            return false;
        return header != null ? header.equals(groupItem.header) : groupItem.header == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so equal items hash alike: 31 times the data hash plus
        // the header hash, with nulls counted as 0.
        int result = mData != null ? mData.hashCode() : 0;
        result = 31 * result + (header != null ? header.hashCode() : 0);
        return result;
    }

    @Override
    public int getType() {
        return TYPE_GROUP;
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
