package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.MineShoppingAddress;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.ShopCart;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestType;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Json;
import stub.backend.Reply;
import stub.backend.SpecialtyActions;

/** Shipping addresses: list, add with a region, edit, delete. */
public class ShoppingAddressTest extends SpecialtyTestBase {

	/** Fills the open edit page: the texts, then the region from the region wheels, then saves. */
	static void fillAndSave(MineShoppingAddress screen, String name, String phone) {
		((EditText) screen.findViewById(R.id.ed_mine_shoppingaddress_name)).setText(name);
		((EditText) screen.findViewById(R.id.ed_mine_shoppingaddress_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.ed_mine_shopping_postcode)).setText("350000");
		((EditText) screen.findViewById(R.id.ed_mine_shoppingaddress_detail)).setText("五一路1号");
		if (((TextView) screen.findViewById(R.id.tv_mine_shoppingaddress_location)).getText().length() == 0) {
			screen.findViewById(R.id.rl_mine_shoppingaddress_location).performClick();
			PopupWindow regions = shadowOf(app()).getLatestPopupWindow();
			regions.getContentView().findViewById(R.id.btn_submit).performClick();
			assertTrue(((TextView) screen.findViewById(R.id.tv_mine_shoppingaddress_location)).getText().length() > 0);
		}
		screen.findViewById(R.id.btn_add_shoppingaddress).performClick();
	}

	/** The address list once the screen shows it again (after the stand-in's answer) with that many rows. */
	static ListView addressList(MineShoppingAddress screen, int count) {
		assertTrue(waitFor(() -> screen.findViewById(R.id.list_mine_shoppingaddress_compile) != null
				&& rows((ListView) screen.findViewById(R.id.list_mine_shoppingaddress_compile)) == count, 10000));
		return screen.findViewById(R.id.list_mine_shoppingaddress_compile);
	}

	@Test
	public void addEditAndDeleteAddresses() {
		String memberId = registerAndLogin("13700000031", "123456");
		final SpecialtyActions.Member member = shop().member(memberId);
		// opened from the personal center with a plain intent
		final MineShoppingAddress screen = Robolectric.buildActivity(MineShoppingAddress.class).setup().get();
		idle();

		screen.findViewById(R.id.btn_add).performClick();
		idle();
		fillAndSave(screen, "张三", "13900001111");
		assertTrue(waitFor(() -> member.addresses.size() == 1, 10000));
		SpecialtyActions.Address first = member.addresses.get(0);
		assertEquals("张三", first.persName);
		// the region wheels' first choice, 北京市 北京市 东城区: a municipality keeps its city and district
		assertEquals("1", first.province);
		assertEquals("1", first.city);
		assertEquals("500", first.county);
		assertEquals(1, first.isDefault);

		assertTrue(waitFor(() -> screen.findViewById(R.id.btn_add) != null, 10000));
		screen.findViewById(R.id.btn_add).performClick();
		idle();
		fillAndSave(screen, "李四", "13900002222");
		assertTrue(waitFor(() -> member.addresses.size() == 2, 10000));

		// the list shows both; the second opens for editing
		ListView list = addressList(screen, 2);
		assertTrue(rowTexts(list).toString(), anyContains(rowTexts(list), "北京市 北京市 东城区五一路1号"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle();
		fillAndSave(screen, "李四四", "13900002222");
		assertTrue(waitFor(() -> "李四四".equals(member.addresses.get(1).persName), 10000));

		// and is deleted after the confirmation
		ListView again = addressList(screen, 2);
		again.performItemClick(again.getAdapter().getView(1, null, again), 1, 1);
		idle();
		screen.findViewById(R.id.btn_delet).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		first(confirm.getWindow().getDecorView(), Button.class, "确定").performClick();
		assertTrue(waitFor(() -> member.addresses.size() == 1, 10000));
		assertEquals("张三", member.addresses.get(0).persName);
	}

	/** A server answering an empty address array: the order confirmation stays open, with no address and the hint to add one. */
	@Test
	public void anEmptyAddressArrayLeavesTheConfirmationWithoutAnAddress() {
		String memberId = registerAndLogin(newPhone("137"), "123456");
		shop().addToCart(memberId, "1002", "100201", 2);
		backend().register("requestQueryDeliveryAddress", r -> Reply.data(Json.obj("addressList", new ArrayList<Object>())));
		try {
			OrderPayment confirm = OrderConfirmTest.confirmFromCart();
			assertTrue(waitFor(() -> CacheManager.getInstance().loadByType(RequestType.UserShopAddress) != null, 10000));
			idle();
			assertNull(confirm.deliveryAddress);
			assertTrue(confirm.addressFragment.getView().findViewById(R.id.lin_delivery_address).isShown());
		} finally {
			shop().install();
		}
	}

	/** Leaving the order confirmation while its addresses are still asked for: their late answer is no crash. */
	@Test
	public void leavingTheConfirmationBeforeItsAddressesComeIsNoCrash() {
		String memberId = registerAndLogin(newPhone("137"), "123456");
		shop().addAddress(memberId, "王五", "13900003333", "350000", "350100", "350102", "五四路2号");
		shop().addToCart(memberId, "1002", "100201", 2);
		final CountDownLatch left = new CountDownLatch(1);
		backend().register("requestQueryDeliveryAddress", r -> {
			try {
				left.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return shop().handle(r);
		});
		try {
			ShopCart cart = Robolectric.buildActivity(ShopCart.class).setup().get();
			final ExpandableListView list = cart.findViewById(R.id.shop_cart_list);
			assertTrue(waitFor(() -> list.getExpandableListAdapter() != null
					&& list.getExpandableListAdapter().getGroupCount() == 1, 10000));
			cart.findViewById(R.id.pay_btn).performClick();
			Robolectric.buildActivity(OrderPayment.class, nextStarted(cart, OrderPayment.class)).setup()
					.pause().stop().destroy();
			left.countDown();
			assertTrue(waitFor(() -> CacheManager.getInstance().loadByType(RequestType.UserShopAddress) != null, 10000));
			idle();
		} finally {
			left.countDown();
			shop().install();
		}
	}

	/** The view is shown, at least 40 dp high, and ends within the window. */
	private static void assertOnScreen(Activity screen, View view) {
		idle();
		assertTrue(seen(view).getHeight() >= 40 * screen.getResources().getDisplayMetrics().density);
	}

	/** On the small screen with two addresses stored, 添加 stays below the rows and a third address is added and listed. */
	@Test
	public void addsAThirdAddressBelowTwoRows() {
		String memberId = registerAndLogin(newPhone("137"), "123456");
		shop().addAddress(memberId, "王五", "13900003333", "350000", "350100", "350102", "五四路2号");
		shop().addAddress(memberId, "赵六", "13900004444", "350000", "350100", "350102", "八一七路3号");
		IndividualCenter centre = tap(open(MineMainActivity.class), R.id.rl_user_center, IndividualCenter.class);
		MineShoppingAddress screen = tap(centre, R.id.rl_shippingAddress, MineShoppingAddress.class);
		assertTrue(waitForRows((ListView) screen.findViewById(R.id.list_mine_shoppingaddress_compile), 2));
		assertOnScreen(screen, screen.findViewById(R.id.btn_add));
		assertFalse("删除 is the edit page's", screen.findViewById(R.id.btn_delet).isShown());

		screen.findViewById(R.id.btn_add).performClick();
		idle();
		fillAndSave(screen, "孙七", "13900005555");
		assertTrue(waitFor(() -> shop().member(memberId).addresses.size() == 3, 10000));
		ListView list = addressList(screen, 3);
		assertTrue(rowTexts(list).toString(), anyContains(rowTexts(list), "孙七"));
		assertOnScreen(screen, screen.findViewById(R.id.btn_add));

		// A row shows only what AddressAdapter binds, the default marked by [默认]; a tap edits it
		assertTrue(rowTexts(list).toString(), anyContains(rowTexts(list), "[默认] "));
		for (String row : rowTexts(list)) {
			assertFalse(row, row.replace("[默认] ", "").matches(".*(默认|编辑|删除).*"));
		}
		View row = list.getChildAt(0);
		String name = ((TextView) row.findViewById(R.id.tv_shoppingaddress_name)).getText().toString();
		list.performItemClick(row, 0, 0);
		idle();
		assertEquals(name, ((EditText) screen.findViewById(R.id.ed_mine_shoppingaddress_name)).getText().toString());
		assertTrue(screen.findViewById(R.id.btn_delet).isShown());
	}

	/** The address screen is made again after a rotation, on the list or on the edit page, and lists the addresses. */
	@Test
	public void theAddressListIsMadeAgainAfterARotation() {
		String memberId = registerAndLogin(newPhone("137"), "123456");
		shop().addAddress(memberId, "王五", "13900003333", "350000", "350100", "350102", "五四路2号");
		ActivityController<MineShoppingAddress> screen = Robolectric.buildActivity(MineShoppingAddress.class).setup().recreate();
		addressList(screen.get(), 1);
		screen.get().findViewById(R.id.btn_add).performClick();
		idle();
		addressList(screen.recreate().get(), 1);
	}
}
