package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialHompPagerActivity;
import com.zalnetia.weile.activity.SpecialtyActivity;
import com.zalnetia.weile.activity.specialty.SpecialAllCategorysActivity;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The specialty home page, its categories, the full category list and a category's goods. */
public class SpecialtyHomeTest extends SpecialtyTestBase {

	private String memberId;

	@Before
	public void login() {
		memberId = registerAndLogin("13700000001", "123456");
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void homeShowsCategoriesChosenGoodsAndGuessLikeAndOpensACategory() {
		// goods in the cart: the title bars show the count beside every control
		openDetail("1002").findViewById(R.id.btn_addToShopCart).performClick();
		assertTrue(waitFor(() -> !shop().member(memberId).cart.isEmpty(), 10000));
		// the home page opens it with a plain intent (HomePageActity.openSpecialPage)
		SpecialHompPagerActivity home = Robolectric.buildActivity(SpecialHompPagerActivity.class).setup().get();
		GridView categories = home.findViewById(R.id.special_category);
		GridView chosen = home.findViewById(R.id.gv_home_specialty);
		ListView guess = home.findViewById(R.id.list_guess_like);
		// seven categories placed by level, plus "更多"
		assertTrue(waitForRows(categories, 8));
		assertTrue(waitForRows(chosen, 3));
		assertTrue(waitForRows(guess, 5));
		assertEquals(3, chosen.getAdapter().getCount());

		// the page shows once loaded: the categories below the banner, on the small screen unscrolled
		await("the categories shown", () -> categories.isShown() && categories.getChildCount() == 8, 10000);
		withinWidth(first(home.getWindow().getDecorView(), TextView.class, "特产商城"), home.findViewById(R.id.iv_add_cart_ico));
		seen(categories.getChildAt(0)).performClick();
		Intent list = nextStarted(home, SpecialtyActivity.class);
		assertEquals("2", list.getStringExtra("classId"));
		assertEquals("水果生鲜", list.getStringExtra("name"));

		// the category's goods, its sub-categories included: 苹果 and 椰子
		SpecialtyActivity goods = Robolectric.buildActivity(SpecialtyActivity.class, list).setup().get();
		final ListView goodsList = ((PullToRefreshListView) goods.findViewById(R.id.lv_leShop_specialty)).getRefreshableView();
		assertTrue(waitFor(() -> rows(goodsList) == 2, 10000));
		assertEquals("新疆阿克苏苹果", firstGoods(goodsList));
		withinWidth(goods.findViewById(R.id.rl_sort_special), goods.findViewById(R.id.rl_type_special),
				goods.findViewById(R.id.rl_city), goods.findViewById(R.id.iv_add_cart_ico));
		// the row shows the goods' served picture, not the fail image
		ImageView icon = goodsList.getAdapter().getView(goodsList.getHeaderViewsCount(), null, goodsList)
				.findViewById(R.id.iv_icon_special);
		assertTrue(waitFor(() -> icon.getDrawable() instanceof BitmapDrawable, 10000));
		assertFalse(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(((BitmapDrawable) goods
				.getDrawable(R.drawable.non_pic_defaults_title)).getBitmap()));
		// the sort menu, all six words on the small screen once it has slid in: 价格最低, then 价格最高
		seen(goods.findViewById(R.id.rl_sort_special)).performClick();
		final View sorting = (View) field(goods, "sortPopup");
		await("the sort menu slid in", () -> sorting.getTranslationY() == 0 && sorting.getAlpha() == 1f, 10000);
		for (int word : new int[] { R.id.tv_sales_synthesize, R.id.tv_sales_volume, R.id.tv_price_l, R.id.tv_price_h,
				R.id.tv_like, R.id.tv_latest_release }) {
			seen(goods.findViewById(word));
		}
		goods.findViewById(R.id.tv_price_l).performClick();
		assertTrue(waitFor(() -> "海南椰子".equals(firstGoods(goodsList)), 10000));
		seen(goods.findViewById(R.id.rl_sort_special)).performClick();
		await("the sort menu slid in", () -> sorting.getTranslationY() == 0 && sorting.getAlpha() == 1f, 10000);
		seen(goods.findViewById(R.id.tv_price_h)).performClick();
		assertTrue(waitFor(() -> "新疆阿克苏苹果".equals(firstGoods(goodsList)), 10000));
		assertEquals("价格最高", text(goods, R.id.tv_mode));
		// 最新发布: the latest listed first
		seen(goods.findViewById(R.id.rl_sort_special)).performClick();
		await("the sort menu slid in", () -> sorting.getTranslationY() == 0 && sorting.getAlpha() == 1f, 10000);
		seen(goods.findViewById(R.id.tv_latest_release)).performClick();
		assertTrue(waitFor(() -> "海南椰子".equals(firstGoods(goodsList)), 10000));

		// "更多" opens the full category list
		seen(categories.getChildAt(7)).performClick();
		nextStarted(home, SpecialAllCategorysActivity.class);
	}

	@Test
	public void allCategoriesOpenTheListOfTheChosenCategory() {
		SpecialAllCategorysActivity all = Robolectric.buildActivity(SpecialAllCategorysActivity.class).setup().get();
		final ExpandableListView groups = all.findViewById(R.id.elv_types);
		assertTrue(waitFor(() -> groups.getExpandableListAdapter() != null
				&& groups.getExpandableListAdapter().getGroupCount() == 7, 10000));
		// 茶叶 is the second group
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		Intent list = nextStarted(all, SpecialtyActivity.class);
		SpecialtyCategroysEntity chosen = (SpecialtyCategroysEntity) list.getSerializableExtra("SpecialtyCategroysEntity");
		assertEquals("茶叶", chosen.productClass.get(1).name);
		// The screen marks the group only while it starts the list; on a device the extra is
		// parcelled at that moment, while Robolectric keeps it by reference, so the copy is marked
		// here as the device's copy is.
		chosen.productClass.get(1).isSelect = true;
		list.putExtra("SpecialtyCategroysEntity", chosen);

		SpecialtyActivity goods = Robolectric.buildActivity(SpecialtyActivity.class, list).setup().get();
		final ListView goodsList = ((PullToRefreshListView) goods.findViewById(R.id.lv_leShop_specialty)).getRefreshableView();
		// 铁观音 and 普洱
		assertTrue(waitFor(() -> rows(goodsList) == 2, 10000));
		assertEquals("福建安溪铁观音", firstGoods(goodsList));

		// the type popup lists the categories (after its "全部分类" row); 腊味干货 > 全部 narrows the list
		goods.findViewById(R.id.rl_type_special).performClick();
		View popup = (View) field(goods, "typePopup");
		final ListView types = popup.findViewById(R.id.lv_type);
		assertTrue(waitFor(() -> types.getAdapter().getCount() == 8, 10000));
		int dried = rowTexts(types).indexOf("腊味干货");
		types.performItemClick(types.getAdapter().getView(dried, null, types), dried, dried);
		ListView subTypes = popup.findViewById(R.id.lv_sub_type);
		assertEquals("全部", rowTexts(subTypes).get(0));
		subTypes.performItemClick(subTypes.getAdapter().getView(0, null, subTypes), 0, 0);
		assertTrue(waitFor(() -> rows(goodsList) == 1, 10000));
		assertEquals("东北黑木耳", firstGoods(goodsList));
	}

	/** The name of the goods in the list's first row (after its header). */
	static String firstGoods(ListView list) {
		return ((SpecialEntity.GoogsList) list.getAdapter().getItem(list.getHeaderViewsCount())).getGoodsName();
	}
}
