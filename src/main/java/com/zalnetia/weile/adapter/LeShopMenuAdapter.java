/*
 * Backs a shop menu list from one flat list in which category header rows (menuType 1) sit between
 * goods rows, and header rows stay pinned at the top while scrolling. Lookup methods scan that
 * list to map between adapter positions, category ids and goods ids, so a caller can keep a
 * category list in step with the menu. Other scans copy out headers, goods, goods in the cart and
 * collected goods as new lists. getView inflates one of two row layouts by menuType, reuses them
 * through tagged holders, and hands the plus and minus taps to changeCount from ShopCartAdapter.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopItemEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.view.MyListViewButton;
import com.zalnetia.weile.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing the pinned-section contract makes the list view ask isItemViewTypePinned which row
 * types to pin.
 */
public class LeShopMenuAdapter extends ShopCartAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {

    private Context context;
    private LayoutInflater inflater;
    // menuType 为 1 表示分类标题行，为 0 表示商品行
    private List<LeShopItemEntity> items = new ArrayList<LeShopItemEntity>();

    private PinnedSectionListView listView;

    /**
     * 获取分类对应的位置
     *
     * @param categoryId 分类id
     * @return 返回下标
     */
    public int indexOfCategory(String categoryId) {
        // Returns the adapter position of the first header row with a matching category id; goods
        // rows with the same id are skipped. An empty or null id, or no match, gives -1. Example:
        // for rows [header A, goods, header B], "B" gives 2.
        int index = -1;
        if (TextUtils.isEmpty(categoryId)) {
            return index;
        }
        for (int i = 0; i < items.size(); i++) {
            LeShopItemEntity item = items.get(i);
            if (categoryId.equals(item.getCategoryId())
                    && item.menuType == 1) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Reads the category id of whatever row sits at index, header or goods; an index outside
     * 0..size-1 gives null instead of throwing.
     */
    public String getCategoryIdAt(int index) {
        String categoryid = null;
        if (index < 0 || index > (items.size() - 1)) {
            return categoryid;
        }
        LeShopItemEntity o = items.get(index);
        categoryid = o.getCategoryId();
        return categoryid;
    }

    /**
     * 获取已经加入购物车的商品
     */
    public List<LeShopItemEntity> getCartItems() {
        // New list, in menu order, of goods rows whose cart_nums is above zero; header rows are
        // left out whatever their count.
        List<LeShopItemEntity> list = new ArrayList<LeShopItemEntity>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).menuType != 1
                    && items.get(i).cart_nums > 0) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    /**
     * Copies the rows into the adapter's own list, so later adds or removes on the passed list do
     * not show until setItems is called again; items must not be null.
     */
    public void setItems(List<LeShopItemEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int indexOfGoods(String goodsId) {
        // The index counts goods rows only, as returned by getGoodsItems, not adapter positions:
        // with rows [header, g1, g2], g2 gives 1 although its adapter position is 2. A null
        // goodsId or no match gives -1.
        int index = -1;
        List<LeShopItemEntity> list = getGoodsItems();
        for (int i = 0; i < list.size(); i++) {
            LeShopItemEntity entity = list.get(i);
            if (null != goodsId && goodsId.equals(entity.getGoodsId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String getGoodsIdAt(int index) {
        // Indexes the full row list, headers included, so it takes an adapter position, not an
        // index from indexOfGoods.
        String goodId = null;
        if (index < 0 || index > (items.size() - 1)) {
            return goodId;
        }
        LeShopItemEntity item = this.items.get(index);
        goodId = item.getGoodsId();
        return goodId;
    }

    public List<LeShopItemEntity> getGoodsItems() {
        // Every row whose menuType is not 1 counts as goods here, whatever its other value.
        List<LeShopItemEntity> list = new ArrayList<LeShopItemEntity>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).menuType != 1) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    public String findCategoryIdBefore(int index) {
        // Walks back from the row above index to the nearest earlier header; the row at index
        // itself is not checked, so a header at index yields the category before it. Example: rows
        // [header A, g, header B, g], index 3 gives B, index 2 gives A, index 0 gives null.
        String categoryId = null;
        if (index < 0 || index > (items.size() - 1)) {
            return categoryId;
        }
        for (int i = index - 1; i >= 0; i--) {
            LeShopItemEntity entity = items.get(i);
            if (entity.menuType == 1) {
                categoryId = items.get(i).getCategoryId();
                break;
            }
        }
        return categoryId;
    }

    public List<LeShopItemEntity> getCategoryHeaders() {
        // New list of header rows in menu order.
        List<LeShopItemEntity> list = new ArrayList<LeShopItemEntity>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).menuType == 1) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    public List<LeShopItemEntity> getCollectedItems() {
        // Goods rows whose isCollect string equals "1"; null or any other value counts as not
        // collected.
        List<LeShopItemEntity> list = new ArrayList<LeShopItemEntity>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).menuType != 1
                    && "1".equals(items.get(i).getIsCollect())) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    public boolean isPlainItemAt(int position) {
        // Tests menuType == 0 exactly, unlike getGoodsItems, which takes any value other than 1;
        // an out-of-range position gives false.
        boolean plain = false;
        if (position < 0 || position > (items.size() - 1)) {
            return plain;
        }
        plain = items.get(position).menuType == 0;
        return plain;
    }

    public LeShopMenuAdapter(Context context, List<LeShopItemEntity> items,
                             PinnedSectionListView listView) {
        // Copies the rows in as setItems does, without notifyDataSetChanged; items must not be
        // null.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items.clear();
        this.items.addAll(items);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the row entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw menuType is the view type, so it must be 0 or 1 to stay below getViewTypeCount,
        // as the list's view recycler needs.
        return this.items.get(position).menuType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows are pinned.
        return viewType == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityGroupHolder groupHolder = null;
        MenuItemHolder menuItemHolder = null;
        final LeShopItemEntity item = this.items.get(position);
        // The list hands back a recycled convertView only for the same view type, so casting its
        // tag to the holder that matches this row's menuType holds.
        if (convertView == null) {
            if (item.menuType == 1) {
                groupHolder = new CityGroupHolder();
                // Header rows are inflated against parent without attaching, so the parent's
                // layout params apply; goods rows use the shared inflater with no parent.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.city_group_item, parent, false);
                groupHolder.categoryNameView = (TextView) convertView
                        .findViewById(R.id.city_group_name);
                groupHolder.categoryNameView.setTextColor(context
                        .getResources().getColor(R.color.gray));
                convertView.setTag(groupHolder);
            } else {
                convertView = inflater.inflate(
                        R.layout.adapter_leshop_rmenu_item, null);
                menuItemHolder = new MenuItemHolder();
                menuItemHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.img_menu);
                menuItemHolder.cartActionLayout = (FrameLayout) convertView
                        .findViewById(R.id.ll_cart_action);
                menuItemHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_menu_name);
                menuItemHolder.minButton = (MyListViewButton) convertView
                        .findViewById(R.id.iv_min);
                menuItemHolder.addButton = (MyListViewButton) convertView
                        .findViewById(R.id.iv_add);
                menuItemHolder.buyNumsView = (TextView) convertView
                        .findViewById(R.id.tv_buy_nums);
                menuItemHolder.unitPriceView = (TextView) convertView
                        .findViewById(R.id.tv_unit_price);
                menuItemHolder.monthSalesView = (TextView) convertView
                        .findViewById(R.id.tv_month_sales);
                menuItemHolder.unitView = (TextView) convertView
                        .findViewById(R.id.tv_unit);
                menuItemHolder.selectRangeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_select_range);
                menuItemHolder.divider = convertView.findViewById(R.id.view_b);

                // Resets the cart-action frame on a new view; binding below then installs a
                // listener that consumes its touches.
                convertView.findViewById(R.id.ll_cart_action).setOnTouchListener(null);
                convertView.findViewById(R.id.ll_cart_action).setClickable(false);
                convertView.setTag(menuItemHolder);
            }
        } else {
            if (item.menuType == 1) {
                groupHolder = (CityGroupHolder) convertView.getTag();
            } else {
                menuItemHolder = (MenuItemHolder) convertView
                        .getTag();
            }
        }
        if (item.menuType == 1) {
            groupHolder.categoryNameView.setText(item.getCategoryName());
        } else {
            // Consumes every touch that reaches the cart-action frame itself, so taps around the
            // plus and minus buttons stop there.
            menuItemHolder.cartActionLayout
                    .setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }

                    });
            // The divider shows on the last goods row before a header and on the very last row.
            // Example: rows [header, g1, g2, header, g3]: g1 at 1 hides it, g2 at 2 shows it
            // because row 3 is a header, g3 at 4 fails the first test but shows it as the last
            // row.
            if ((items.size() - 1) > position
                    && items.get(position + 1).menuType == 1) {
                menuItemHolder.divider.setVisibility(View.VISIBLE);
            } else {
                menuItemHolder.divider.setVisibility(View.GONE);
            }
            if ((items.size() - 1) == position)
                menuItemHolder.divider.setVisibility(View.VISIBLE);
            // The image view carries the row entity as its tag.
            menuItemHolder.imageView.setTag(item);
            ImageLoaderHelper.displayRoundedImage(item.getImage(),
                    menuItemHolder.imageView, R.drawable.pic_delivery_default_gray);
            menuItemHolder.nameView.setText(item.getName());
            menuItemHolder.unitPriceView.setText("¥" + PriceUtil.round2(SafetyUitl.trydouble(item.getPrice()), 2));
            menuItemHolder.monthSalesView.setText("月销量" + item.getSales() + item.getUnit());


            menuItemHolder.unitView.setText("/" + item.getUnit());

            // A nonzero count shows the count and the minus button; zero hides the count (GONE)
            // and makes minus INVISIBLE so it keeps its space. The text is still reset to "0"
            // because the button listeners read the count from this view.
            if (item.cart_nums != 0) {
                menuItemHolder.buyNumsView.setVisibility(View.VISIBLE);
                menuItemHolder.minButton.setVisibility(View.VISIBLE);
                menuItemHolder.buyNumsView.setText(item.cart_nums + "");
            } else {
                menuItemHolder.buyNumsView.setVisibility(View.GONE);
                menuItemHolder.buyNumsView.setText("0");
                menuItemHolder.minButton.setVisibility(View.INVISIBLE);
            }
            menuItemHolder.buyNumsView.setTag(item);
            menuItemHolder.buyNumsView.setClickable(false);

            // Each button carries the holder as its tag, so at click time the listener uses the
            // holder of the row now shown in this view. changeCount gets 1 for plus or 0 for
            // minus, the current count text, and the count view, whose tag is this row's entity.
            menuItemHolder.addButton.setTag(menuItemHolder);
            menuItemHolder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MenuItemHolder holder = (MenuItemHolder) view.getTag();
                    changeCount(1, holder.buyNumsView.getText().toString(), holder.buyNumsView);
                }
            });
            menuItemHolder.minButton.setTag(menuItemHolder);
            menuItemHolder.minButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MenuItemHolder holder = (MenuItemHolder) view.getTag();
                    changeCount(0, holder.buyNumsView.getText().toString(), holder.buyNumsView);
                }
            });
        }
        return convertView;
    }

    /**
     * Holder for a header row, stored as the row view's tag.
     */
    public class CityGroupHolder {
        public TextView categoryNameView;
    }

    /**
     * Holder for a goods row, stored as the row view's tag and as the tag of both buttons.
     */
    public class MenuItemHolder {
        private MyListViewButton addButton, minButton;
        private TextView unitView, buyNumsView, unitPriceView, monthSalesView;
        private FrameLayout cartActionLayout;
        private RelativeLayout selectRangeLayout;
        public TextView nameView;
        private ImageView imageView;
        public View divider;
    }

}
