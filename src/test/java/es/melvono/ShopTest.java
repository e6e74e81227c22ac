/*
 * Drives the room shop and the virtual shops through the HotelApp harness and its server. setUp
 * routes every AsyncTask the app starts onto a thread pool and counts the unfinished ones. This
 * lets settle wait until background work and what it posts are done, and lets clickHeld hold tasks
 * back while it clicks, to show the click returns without them. Helpers walk categories,
 * subcategories, products, the invoice and the ordering steps, and lastRequest reads what the app
 * sent.
 */
package es.melvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CalendarView;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import es.melvono.ES_Mobile.R;
import es.melvono.controller.utils.Utils;

import hotelserver.HotelServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The room shop and the virtual shops, on a tablet-sized screen where both panes show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ShopTest {
	private HotelApp app;
	/**
	 * Threads for the app's background tasks, shut down after each test.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** The app's background tasks not yet done, and a hold on them that clickHeld sets. */
	private final AtomicInteger running = new AtomicInteger();
	/**
	 * Tasks await this latch before they run. It starts at count 0, so they run at once; clickHeld
	 * swaps in a latch of count 1 and releases it after the click. The field is volatile because
	 * pool threads read it.
	 */
	private volatile CountDownLatch hold = new CountDownLatch(0);
	/**
	 * Set when a task waited the full ten seconds on the hold, which means the click returned only
	 * once that wait had ended.
	 */
	private final AtomicBoolean heldTooLong = new AtomicBoolean();

	@Before
	public void setUp() throws Exception {
		app = new HotelApp();
		// Replaces the executor behind every AsyncTask for this test. The count is raised before
		// the task is handed to the pool, so settle never sees zero while a task is queued;
		// finally lowers it even when the task throws.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					// The field is read when the task runs, so tasks started during clickHeld wait
					// on its latch.
					if (!hold.await(10, TimeUnit.SECONDS))
						heldTooLong.set(true);
					task.run();
				} catch (InterruptedException e) {
					// An interrupt, such as one from shutdownNow in tearDown, ends the task with
					// an AssertionError instead of running it.
					throw new AssertionError(e);
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	@After
	public void tearDown() {
		app.close();
		// shutdownNow interrupts any task still waiting on the hold.
		pool.shutdownNow();
	}

	private void openShop() throws Exception {
		app.logIn("101", "1234");
		click(R.id.btn2);
	}

	/** Runs what is posted until the app's background tasks are done and their answers shown. */
	private void settle() {
		// Loops because an answer shown on the main thread can start a new task: after the count
		// reaches zero and 50 ms are idled, any new task sends it round again.
		do {
			HotelApp.waitFor("the app's background tasks", () -> running.get() == 0);
			HotelApp.idleFor(50);
		} while (running.get() > 0);
	}

	private void click(int id) {
		app.click(id);
		settle();
	}

	/** Clicks while the server's answer is held: the screen must not wait for it. */
	private void clickHeld(int id) {
		// With count 1, every task started by the click waits here. If the click returned only
		// after the app had a task's result, that task would have sat out the ten-second timeout
		// and set heldTooLong.
		hold = new CountDownLatch(1);
		app.click(id);
		hold.countDown();
		settle();
		assertFalse("the screen waited for the server", heldTooLong.get());
	}

	private View row(int listId, int position) {
		settle();
		AbsListView list = app.view(listId);
		// Child views exist only for visible rows, so the adapter position is shifted by the first
		// visible one; position 3 with row 1 at the top is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void tap(int listId, int position) {
		AbsListView list = app.view(listId);
		list.performItemClick(row(listId, position), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** "name | price" of a line of an invoice-like list. */
	private String line(int listId, int index) {
		// Here index counts the list's children directly, without the visible-position shift that
		// row applies.
		View line = ((ViewGroup) app.view(listId)).getChildAt(index);
		return text(line, R.id.invoiceListItemName) + " | " + text(line, R.id.invoiceListItemPrice);
	}

	/**
	 * From the categories: opens a category, opens a subcategory (unless -1: the only one opens
	 * itself), taps the product at that place of the list and presses + times.
	 */
	private void add(int category, int group, int position, int times) {
		// add(1, -1, 1, 2) opens Drinks, whose only subcategory opens by itself, and presses +
		// twice on Orange juice; add(0, 0, 1, 1) opens Food, then Miscellaneous, and takes one
		// Club sandwich.
		tap(R.id.roomshopCategoriesList, category);
		if (group >= 0)
			tap(R.id.roomshopListProducts, group);
		View product = row(R.id.roomshopListProducts, position);
		product.performClick();
		for (int i = 0; i < times; i++)
			product.findViewById(R.id.plusButton).performClick();
	}

	/** From the new order: my order, show invoice, confirm order. */
	private void confirmOrder() {
		click(R.id.roomshopBtnMyOrder);
		click(R.id.showInvoiceBtn);
		click(R.id.invoiceConfirmBtn);
	}

	/** From the new order: on to the confirmation, order for now, order, the password. */
	private void orderNow() {
		confirmOrder();
		click(R.id.confirmationNowBtn);
		click(R.id.executeOrderBtn);
		app.type(R.id.roomshopPassEditText, "1234");
		click(R.id.roomshopPassBtnConfirm);
	}

	private JSONObject lastRequest(String method) {
		// Keeps the last matching request, so earlier calls of the same method are passed over; if
		// there is none, the test fails with the method name as the message.
		JSONObject last = null;
		for (JSONObject request : app.server.requests)
			if (request.optString("method").equals(method))
				last = request;
		assertNotNull(method, last);
		return last;
	}

	@Test
	public void welcomeShowsTheShopTextAndTheGuestsOrdersWithTheirTotal() throws Exception {
		app.logIn("101", "1234");
		// The welcome screen loads without the main thread waiting for the shop's answer. Its one
		// order and the total both read 7.7 €, and the request asks for shop 1.
		clickHeld(R.id.btn2);
		assertEquals(3, app.shown(R.id.mainFlipper));
		assertEquals("Welcome to this shop", app.text(R.id.roomshop_right_welcome_title));
		assertEquals("Order food and drinks to your room.", app.text(R.id.roomshop_right_welcome_text));
		View order = row(R.id.welcomeOrdersList, 0);
		assertEquals("2024/05/02 10:15:00", text(order, R.id.order_item_date));
		assertEquals("7.7 €", text(order, R.id.order_item_price));
		assertEquals("7.7 €", app.text(R.id.welcomeTotalPrice));
		assertEquals(1, lastRequest("getShopOrders").getJSONObject("arguments").getInt("shop"));
	}

	@Test
	public void anOldOrderShowsItsStatusDatesProductsTaxesAndTotal() throws Exception {
		openShop();
		tap(R.id.welcomeOrdersList, 0);
		assertEquals(10, app.shown(R.id.roomshopFlipperRight));
		assertEquals("Status: Delivered", app.text(R.id.orderStatus));
		assertEquals("Left at the door", app.text(R.id.orderInfo));
		assertEquals("Created: 2024/05/02 10:15:00", app.text(R.id.orderCreated));
		assertEquals("Ordered: 2024/05/02 10:30:00", app.text(R.id.orderOrdered));
		assertEquals("Orange juice | 2 x 3.5 €", line(R.id.orderListProducts, 0));
		assertEquals("SUBTOTAL | 7.0 €", line(R.id.orderListProducts, 1));
		assertEquals("VAT (10%) | 0.7 €", line(R.id.orderListTaxes, 0));
		assertEquals(" | 7.7 €", line(R.id.orderTotalValue, 0));

		// A failed answer for the order gets the shop-problem dialog and leaves the right pane on
		// its welcome, child 0.
		app.server.register("getShopOrder", request -> HotelServer.failed("Unknown order"));
		tap(R.id.welcomeOrdersList, 0);
		assertEquals("Roomshop service problem. Please report this issue", HotelApp.dialogTitle());
		assertEquals(0, app.shown(R.id.roomshopFlipperRight));
	}

	@Test
	public void aNewOrderListsCategoriesSubcategoriesAndProductsWhosePlusAndMinusCountFrom0To99() throws Exception {
		openShop();
		clickHeld(R.id.welcomeBtnNewOrder);
		assertEquals(1, app.shown(R.id.roomshopFlipperLeft));
		assertFalse(app.view(R.id.roomshopBtnMyOrder).isEnabled());
		assertEquals("Food", text(row(R.id.roomshopCategoriesList, 0), R.id.moviesItem));
		assertEquals("Drinks", text(row(R.id.roomshopCategoriesList, 1), R.id.moviesItem));
		tap(R.id.roomshopCategoriesList, 0);
		assertEquals(2, app.shown(R.id.roomshopFlipperRight));
		assertEquals("Miscellaneous", text(row(R.id.roomshopListProducts, 0), R.id.subcategory));
		assertEquals("Pizzas", text(row(R.id.roomshopListProducts, 1), R.id.subcategory));
		tap(R.id.roomshopListProducts, 1);
		assertEquals("Margherita", text(row(R.id.roomshopListProducts, 2), R.id.productName));

		tap(R.id.roomshopListProducts, 0);
		View product = row(R.id.roomshopListProducts, 1);
		assertEquals("Club sandwich", text(product, R.id.productName));
		assertEquals("Chicken, bacon and egg", text(product, R.id.productDesc));
		assertEquals("7.5 €", text(product, R.id.productPrice));
		assertEquals(80, product.findViewById(R.id.productImage).getBackground().getIntrinsicWidth());
		product.performClick();
		// 100 presses of + stop at 99 and 100 presses of - stop at 0; with the count back at 0,
		// the order button is disabled and no product is kept.
		for (int i = 0; i < 100; i++)
			product.findViewById(R.id.plusButton).performClick();
		assertEquals("99", text(product, R.id.numberPurchased));
		assertTrue(app.view(R.id.roomshopBtnMyOrder).isEnabled());
		for (int i = 0; i < 100; i++)
			product.findViewById(R.id.minusButton).performClick();
		assertEquals("0", text(product, R.id.numberPurchased));
		assertFalse(app.view(R.id.roomshopBtnMyOrder).isEnabled());
		assertTrue(Utils.purchasedProducts.isEmpty());

		// A handler that throws leaves the app with no products: it shows the no-reply dialog and
		// an empty product list, and the same happens for categories after going back.
		app.server.register("getShopCatProducts", request -> {
			throw new JSONException("No products");
		});
		tap(R.id.roomshopCategoriesList, 1);
		assertEquals("Server is not responding", HotelApp.dialogTitle());
		assertEquals(0, ((ExpandableListView) app.view(R.id.roomshopListProducts)).getExpandableListAdapter().getGroupCount());
		app.server.register("getShopCats", request -> {
			throw new JSONException("No categories");
		});
		click(R.id.roomshopBtnBack);
		click(R.id.welcomeBtnNewOrder);
		assertEquals(0, ((AbsListView) app.view(R.id.roomshopCategoriesList)).getCount());
	}

	@Test
	public void myOrderListsTheChosenProductsWhoseMinusTakesThemOutAndClearOrderEmptiesIt() throws Exception {
		openShop();
		click(R.id.welcomeBtnNewOrder);
		add(1, -1, 1, 2);
		add(0, 0, 1, 1);
		click(R.id.roomshopBtnMyOrder);
		assertEquals(2, app.shown(R.id.roomshopFlipperLeft));
		assertEquals(3, app.shown(R.id.roomshopFlipperRight));
		assertEquals("Orange juice", text(row(R.id.myOrdersList, 0), R.id.productName));
		assertEquals("2", text(row(R.id.myOrdersList, 0), R.id.numberPurchased));
		assertEquals("Club sandwich", text(row(R.id.myOrdersList, 1), R.id.productName));
		// Two presses of - take each product to 0: Orange juice from 2, and the sandwich from 1,
		// where the second press has nothing left to take; both leave the order.
		for (int position = 0; position < 2; position++) {
			View product = row(R.id.myOrdersList, position);
			product.performClick();
			for (int i = 0; i < 2; i++)
				product.findViewById(R.id.minusButton).performClick();
		}
		assertTrue(Utils.purchasedProducts.isEmpty());
		// The sandwich's row stays in the list at 0, and its + puts it back in the order.
		row(R.id.myOrdersList, 1).findViewById(R.id.plusButton).performClick();
		assertEquals("Club sandwich", Utils.purchasedProducts.get(0).name);

		click(R.id.modifyOrderBtn);
		assertEquals(1, app.shown(R.id.roomshopFlipperLeft));
		assertEquals(2, app.shown(R.id.roomshopFlipperRight));
		click(R.id.roomshopBtnMyOrder);
		// Clear order empties the list and disables the invoice button and, back among the
		// products, the order button.
		click(R.id.clearOrderBtn);
		assertEquals("Your order is empty", app.text(R.id.productsTitle));
		assertFalse(app.view(R.id.showInvoiceBtn).isEnabled());
		assertEquals(0, ((AbsListView) app.view(R.id.myOrdersList)).getCount());
		assertTrue(Utils.purchasedProducts.isEmpty());
		click(R.id.modifyOrderBtn);
		assertEquals(1, app.shown(R.id.roomshopFlipperRight));
		assertFalse(app.view(R.id.roomshopBtnMyOrder).isEnabled());

		// The virtual shops keep their own list of chosen products,
		// Utils.virtualPurchasedProducts.
		click(R.id.btn3);
		tap(R.id.virtualList, 0);
		click(R.id.welcomeBtnNewOrder);
		add(0, -1, 1, 1);
		click(R.id.roomshopBtnMyOrder);
		View product = row(R.id.myOrdersList, 0);
		product.performClick();
		product.findViewById(R.id.minusButton).performClick();
		assertTrue(Utils.virtualPurchasedProducts.isEmpty());
	}

	@Test
	public void theInvoiceShowsProductsTaxesAndTotalAndConfirmGoesToTheConfirmation() throws Exception {
		openShop();
		click(R.id.welcomeBtnNewOrder);
		add(0, 0, 1, 2);
		add(1, -1, 1, 1);
		click(R.id.roomshopBtnMyOrder);
		clickHeld(R.id.showInvoiceBtn);
		assertEquals(4, app.shown(R.id.roomshopFlipperRight));
		assertEquals("Club sandwich | 2 x 7.5 €", line(R.id.invoiceListProducts, 0));
		assertEquals("Orange juice | 1 x 3.5 €", line(R.id.invoiceListProducts, 1));
		// Two sandwiches at 7.5 and one juice at 3.5 make 18.5. The tax request carries that
		// amount, 10% VAT adds 1.85, and the total is 20.35.
		assertEquals("SUBTOTAL | 18.5 €", line(R.id.invoiceListProducts, 2));
		assertEquals(18.5, lastRequest("getTaxes").getJSONObject("arguments").getDouble("amount"), 0.001);
		assertEquals("VAT (10%) | 1.85 €", line(R.id.invoiceListTaxes, 0));
		assertEquals(" | 20.35 €", line(R.id.invoiceTotalValue, 0));
		click(R.id.invoiceConfirmBtn);
		assertEquals(5, app.shown(R.id.roomshopFlipperRight));
		assertEquals("20.35 €", app.text(R.id.confirmationPrice));
		assertEquals("Your order will be charged to your room.", app.text(R.id.confirmationText));

		// Without taxes the invoice shows no tax or total lines and cannot be confirmed.
		app.server.register("getTaxes", request -> HotelServer.failed("No taxes"));
		click(R.id.confirmationBackBtn);
		click(R.id.invoiceBackBtn);
		click(R.id.showInvoiceBtn);
		assertEquals(0, ((ViewGroup) app.view(R.id.invoiceListTaxes)).getChildCount());
		assertEquals(0, ((ViewGroup) app.view(R.id.invoiceTotalValue)).getChildCount());
		assertFalse(app.view(R.id.invoiceConfirmBtn).isEnabled());
	}

	@Test
	public void aGuestWithAParentalCodeMustEnterItBeforeTheConfirmation() throws Exception {
		app.server.section("hotel").getJSONArray("guests").getJSONObject(0).put("parentalcode", 1111);
		openShop();
		click(R.id.welcomeBtnNewOrder);
		add(1, -1, 1, 1);
		confirmOrder();
		// A parental code on the guest puts the code screen, child 12, between the invoice and the
		// confirmation. A wrong code is refused, and so is one with the right digits followed by
		// more.
		assertEquals(12, app.shown(R.id.roomshopFlipperRight));
		app.type(R.id.roomshopParentalCode, "1234");
		click(R.id.roomshopParentalBtnConfirm);
		assertEquals("Wrong parental code", HotelApp.dialogTitle());
		app.type(R.id.roomshopParentalCode, "11112222333");
		click(R.id.roomshopParentalBtnConfirm);
		assertEquals("Wrong parental code", HotelApp.dialogTitle());
		assertEquals(12, app.shown(R.id.roomshopFlipperRight));
		app.type(R.id.roomshopParentalCode, "1111");
		click(R.id.roomshopParentalBtnConfirm);
		assertEquals(5, app.shown(R.id.roomshopFlipperRight));
	}

	@Test
	public void orderForNowTakesTodayAndOrderForLaterTheChosenDateAndTime() throws Exception {
		openShop();
		click(R.id.welcomeBtnNewOrder);
		add(1, -1, 1, 1);
		confirmOrder();
		click(R.id.confirmationNowBtn);
		assertEquals(8, app.shown(R.id.roomshopFlipperRight));
		// Ordering now takes today's date in the shop's format and the current time; one juice at
		// 3.5 plus 10% VAT gives the 3.85 total.
		assertEquals("Date: " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), app.text(R.id.executeDate));
		assertTrue(app.text(R.id.executeTime).matches("Time: \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Total: 3.85 €", app.text(R.id.executeTotal));

		click(R.id.executeBackBtn);
		assertEquals(5, app.shown(R.id.roomshopFlipperRight));
		click(R.id.confirmationLaterBtn);
		assertEquals(6, app.shown(R.id.roomshopFlipperRight));
		((CalendarView) app.view(R.id.calendarView)).setDate(new GregorianCalendar(2030, 0, 15, 12, 0).getTimeInMillis());
		click(R.id.dateNextBtn);
		assertEquals(7, app.shown(R.id.roomshopFlipperRight));
		((NumberPicker) app.view(R.id.hoursPicker)).setValue(21);
		((NumberPicker) app.view(R.id.minutesPicker)).setValue(5);
		// The calendar's date and 21:05 on the pickers show as that date and 21:05:00; Back from
		// the summary then returns to the time screen, child 7.
		click(R.id.timeNextBtn);
		assertEquals(8, app.shown(R.id.roomshopFlipperRight));
		assertEquals("Date: 2030/01/15", app.text(R.id.executeDate));
		assertEquals("Time: 21:05:00", app.text(R.id.executeTime));
		click(R.id.executeBackBtn);
		assertEquals(7, app.shown(R.id.roomshopFlipperRight));
	}

	@Test
	public void theLoginPasswordSendsTheOrderWhichIsKeptOnlyWhenTheStandInAcceptsPayment() throws Exception {
		openShop();
		click(R.id.welcomeBtnNewOrder);
		add(1, -1, 1, 1);
		confirmOrder();
		click(R.id.confirmationNowBtn);
		assertEquals("Do you want to execute the order?", app.text(R.id.executeText));
		click(R.id.executeOrderBtn);
		assertEquals(11, app.shown(R.id.roomshopFlipperRight));
		app.type(R.id.roomshopPassEditText, "4321");
		click(R.id.roomshopPassBtnConfirm);
		assertEquals("Wrong pass", HotelApp.dialogTitle());
		assertEquals(11, app.shown(R.id.roomshopFlipperRight));
		app.type(R.id.roomshopPassEditText, "1234");
		click(R.id.roomshopPassBtnConfirm);
		// The right password sends newShopOrder to shop 1 with the product, but the refused
		// payment gets Failed transaction, and the welcome list still holds only its one earlier
		// order.
		assertEquals(9, app.shown(R.id.roomshopFlipperRight));
		assertEquals("Failed transaction!", app.text(R.id.successTitle));
		JSONObject sent = lastRequest("newShopOrder").getJSONObject("arguments");
		assertEquals(1, sent.getInt("shopid"));
		assertEquals("Orange juice", sent.getJSONArray("products").getJSONObject(0).getString("name"));
		click(R.id.successOkBtn);
		assertEquals(1, ((AbsListView) app.view(R.id.welcomeOrdersList)).getCount());

		// Once payments are accepted the same steps succeed. The chosen products are cleared, and
		// the new 3.85 order joins the 7.7 one for a total of 11.55.
		app.server.acceptPayments(true);
		click(R.id.welcomeBtnNewOrder);
		orderNow();
		assertEquals("Successful transaction!", app.text(R.id.successTitle));
		assertTrue(Utils.purchasedProducts.isEmpty());
		click(R.id.successOkBtn);
		assertEquals(0, app.shown(R.id.roomshopFlipperRight));
		assertEquals(2, ((AbsListView) app.view(R.id.welcomeOrdersList)).getCount());
		assertEquals("3.85 €", text(row(R.id.welcomeOrdersList, 1), R.id.order_item_price));
		assertEquals("11.55 €", app.text(R.id.welcomeTotalPrice));

		click(R.id.welcomeBtnNewOrder);
		add(1, -1, 1, 1);
		click(R.id.roomshopBtnMyOrder);
		// After a completed order, a new order can be modified again.
		assertTrue(app.view(R.id.modifyOrderBtn).isEnabled());
	}

	@Test
	public void aVirtualShopOpensItsOwnWelcomeAndKeepsItsProductsApartFromTheRoomShops() throws Exception {
		app.logIn("101", "1234");
		app.server.acceptPayments(true);
		click(R.id.btn2);
		click(R.id.welcomeBtnNewOrder);
		// One juice is left in the room shop's order before switching, to show that the virtual
		// shop neither shows nor sends it.
		add(1, -1, 1, 1);
		// The virtual list loads without the main thread waiting. Tapping Gift shop opens its
		// welcome on main child 3, asking for shop 2, with no orders yet.
		clickHeld(R.id.btn3);
		assertEquals(4, app.shown(R.id.mainFlipper));
		assertEquals("Gift shop", text(row(R.id.virtualList, 0), R.id.moviesItem));
		assertEquals("Spa", text(row(R.id.virtualList, 1), R.id.moviesItem));
		tap(R.id.virtualList, 0);
		assertEquals(3, app.shown(R.id.mainFlipper));
		assertEquals(0, app.shown(R.id.roomshopFlipperRight));
		assertEquals(2, lastRequest("getShopOrders").getJSONObject("arguments").getInt("shop"));
		assertEquals(0, ((AbsListView) app.view(R.id.welcomeOrdersList)).getCount());
		click(R.id.welcomeBtnNewOrder);
		assertFalse(app.view(R.id.roomshopBtnMyOrder).isEnabled());
		assertEquals("Souvenirs", text(row(R.id.roomshopCategoriesList, 0), R.id.moviesItem));
		// Three postcards are ordered from shop 2; the completed order is listed at 4.95 € and the
		// virtual product list is emptied.
		add(0, -1, 1, 3);
		orderNow();
		JSONObject sent = lastRequest("newShopOrder").getJSONObject("arguments");
		assertEquals(2, sent.getInt("shopid"));
		assertEquals("Postcard", sent.getJSONArray("products").getJSONObject(0).getString("name"));
		assertTrue(Utils.virtualPurchasedProducts.isEmpty());
		click(R.id.successOkBtn);
		assertEquals("4.95 €", text(row(R.id.welcomeOrdersList, 0), R.id.order_item_price));

		// Back in the room shop the earlier juice is still chosen, so orderNow sends it to shop 1
		// without anything being added.
		click(R.id.btn2);
		click(R.id.welcomeBtnNewOrder);
		orderNow();
		sent = lastRequest("newShopOrder").getJSONObject("arguments");
		assertEquals(1, sent.getInt("shopid"));
		assertEquals("Orange juice", sent.getJSONArray("products").getJSONObject(0).getString("name"));
	}
}
