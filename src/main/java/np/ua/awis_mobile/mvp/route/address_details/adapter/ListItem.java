/*
 * Base for list rows: each row reports its type constant, header text and GroupHelper data, so
 * callers can branch on the type before reading the data.
 */
package np.ua.awis_mobile.mvp.route.address_details.adapter;

import np.ua.awis_mobile.mvp.route.address_details.GroupHelper;

public abstract class ListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_GROUP = 2;

    public abstract int getType();

    public abstract String getHeader();

    public abstract GroupHelper getData();
}
