/*
 * Runs the order confirmation screen for one store's cart. It chains network calls: load the
 * user's addresses, then the store details, then the freight when the store delivers. The store
 * and freight steps end in updateTotal, which recomputes the full-reduction discount and payable
 * total and then refilters coupons. The first filterCoupons call fetches the coupon list and calls
 * itself again once the list arrives. distributionType, freight, deliveryEnabled and payableTotal
 * are shared state. They are written by these callbacks and by the delivery dialog, the coupon
 * result and the static pendingAddress. Submitting posts the order, opens the payment screen that
 * matches payType and empties this store's cart.
 */
package com.melvibex.YSMall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.ShoppingCartAdapter;
import com.melvibex.YSMall.util.ClickUtils;
import com.melvibex.YSMall.util.CircleBitmapTransformation;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.SelfCartStore;
import com.melvibex.YSMall.util.CartStore;
import com.melvibex.YSMall.bean.Address;
import com.melvibex.YSMall.bean.Coupon;
import com.melvibex.YSMall.bean.OrderSubmitJsonBean;
import com.melvibex.YSMall.bean.SaleInfo;
import com.melvibex.YSMall.bean.ShoppingCart;
import com.melvibex.YSMall.bean.StoreInfo;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.YSMall.widget.DeliveryTypeDialog;
import com.melvibex.YSMall.widget.MyListView;
import com.melvibex.YSMall.widget.TipsDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles every row and button registered in
 * initView.
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView loanPayText;
	private TextView moneyPayText;
	private View loanPayView;
	private View moneyPayView;
	private TextView submitOrderText;
	private ShoppingCartAdapter goodsAdapter;
	private MyListView goodsListView;
	private ClearEditText remarksEdit;
	private TextView offerText;//优惠金额
	private TextView couponText;//优惠卷金额
	private RelativeLayout addressLayout;
	private TextView addressText;
	private TextView receiverText;
	private TextView phoneText;
	/**
	 * Sent as pay_type, and also chooses which payment screen opens after a successful submit.
	 */
	private String payType = "2"; // 2全款  3 贷款
	/**
	 * Holds the server's freight string. It stays "0" until loadFreight succeeds and is reset to
	 * "0" when the address is out of range. store_send reuses whatever value it last held.
	 */
	private String freight = "0"; // 运费
	private String partnerId; // 店铺id
	/**
	 * Stays null until refreshStoreInfo, loadFreight or the delivery dialog sets it to "1" (store
	 * delivery) or "2" (buyer pickup). It is sent as distribut_type.
	 */
	private String distributionType; // 配送方式
	private RelativeLayout distributionTypeLayout;
	/**
	 * Set false every time the code forces pickup; only a freight reply other than "-1" sets it
	 * back to true. While it is false, tapping the delivery row shows deliveryTip instead of the
	 * dialog.
	 */
	private boolean deliveryEnabled = true; // 是否允许的配送
	private String deliveryTip = "";
	/**
	 * Cleared by every filterCoupons run, so any recalculation of totals drops the coupon the user
	 * picked.
	 */
	private Coupon selectedCoupon = null;
	private Address address;
	
	/**
	 * Set only when an address is flagged default; otherwise loadUserAddress falls back to the
	 * first address.
	 */
	boolean hasDefaultAddress = false;
	
	/**
	 * Written by updateTotal; filterCoupons compares the thresholds of calcule_mode "2" coupons
	 * against it.
	 */
	private double discountedGoodsTotal = 0; // 活动后的商品总额
	/**
	 * Written by updateTotal. The coupon result subtracts from it for display but never stores the
	 * difference back.
	 */
	private double payableTotal = 0; // 应付总额
	/**
	 * Copied once when the activity is created; updateTotal and refreshStoreInfo read
	 * CartStore.totalMoney directly each time they run.
	 */
	private double goodsTotal = CartStore.totalMoney;
	/**
	 * A null value means the coupon list has not been fetched yet, so filterCoupons fetches it
	 * instead of filtering.
	 */
	private JSONArray effectiveCouponArray = null;
	/**
	 * The server's utype; filterCoupons treats "0" as a non-VIP user.
	 */
	private String userType = "0";
	
	/**
	 * Full-reduction tiers. This stays null when the store reply has no sale_info, and then no
	 * discount applies.
	 */
	ArrayList<SaleInfo> saleInfos;
	
	private LinearLayout couponLayout;
	private TextView sendTypeText;
	private TextView storePhoneText;
	private TextView sendOutMoneyText;
	private TextView storeNameText;
	private TextView storeAddressText;
	private TextView goodsTotalText;
	private TextView orderMoneyText;
	
	private ImageView storeLogoView;
	private String storeImageUrl;
	private StoreInfo storeInfo;
	
	/**
	 * Rebuilt on each filterCoupons run; usableCoupons and invalidCoupons are handed to the coupon
	 * picker.
	 */
	private ArrayList<Coupon> allCoupons = new ArrayList<>();
	private ArrayList<Coupon> usableCoupons = new ArrayList<>();
	private ArrayList<Coupon> invalidCoupons = new ArrayList<>();
	
	/**
	 * Static handoff: the next onResume applies any value placed here and then clears it, so it
	 * takes effect only once.
	 */
	public static Address pendingAddress;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		// partner_id scopes the cart adapter, the store lookup, the submitted order and the final
		// cart clearing.
		partnerId = getIntent().getStringExtra("partner_id");
		initView();
		// Starts the chain address, then store info, then freight and totals, then coupons.
		loadUserAddress();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//更新地址
		if(pendingAddress != null) {
			address = pendingAddress;
			
			addressText.setText(address.getUa_detail_address());
			receiverText.setText("收货人：" + address.getUa_consignee());
			phoneText.setText(address.getUa_mobile());
			
			// A new address can change whether delivery is allowed. With store info already
			// loaded, this reruns the checks and may fetch freight again for the new coordinates.
			refreshStoreInfo();
			
			pendingAddress = null;
		}	
	}
	
	private void initView() {
		initTitleBar("提交订单","");
		
		loanPayText = (TextView) findViewById(R.id.tv_loan_pay);
		moneyPayText = (TextView) findViewById(R.id.tv_money_pay);
		loanPayView = findViewById(R.id.view_loan_pay);
		moneyPayView = findViewById(R.id.view_money_pay);
		submitOrderText = (TextView) findViewById(R.id.tv_submit_order);
		remarksEdit = (ClearEditText) findViewById(R.id.et_buyer_remarks);
		
		offerText = (TextView) findViewById(R.id.tv_offer);
		couponText = (TextView) findViewById(R.id.tv_coupon);
		addressText = (TextView) findViewById(R.id.tv_address);
		receiverText = (TextView) findViewById(R.id.tv_receiver);
		phoneText = (TextView) findViewById(R.id.tv_phone_num);
		
		
		storeNameText = (TextView) findViewById(R.id.tv_store_name);
		goodsTotalText = (TextView) findViewById(R.id.tv_goods_total);
		orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
		
		sendTypeText = (TextView) findViewById(R.id.tv_send_type);
		storePhoneText = (TextView) findViewById(R.id.tv_store_phone_num);
		sendOutMoneyText = (TextView) findViewById(R.id.tv_send_out_money);
		storeAddressText = (TextView) findViewById(R.id.tv_store_address);
		couponLayout = (LinearLayout) findViewById(R.id.linear_coupon);
		
		
		storeLogoView = (ImageView) findViewById(R.id.img_order_info_store_logo);
		
		distributionTypeLayout = (RelativeLayout) findViewById(R.id.relay_distribution_type);
		
		addressLayout = (RelativeLayout) findViewById(R.id.relay_address);
		
		// All six views share this activity's onClick, which switches on the view id.
		loanPayText.setOnClickListener(this);
		moneyPayText.setOnClickListener(this);
		submitOrderText.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		distributionTypeLayout.setOnClickListener(this);
		
		/**
		 * 备注文字监听
		 * <p>
		 * 做输入监听字数监听，
		 * </p>
		 */
		remarksEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				// The text is capped at 50 by afterTextChanged, so this warning fires on the
				// nested change caused by that delete, when the text before it still holds more
				// than 50 characters.
				if(charSequence.length() > 50) {
					showToast("最多输入50个字", 2000);
				}
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Trims anything past 50 characters. Typing a 51st character or pasting a long
				// text is cut back to the first 50.
				if(editable.length() > 50) {
					editable.delete(50, editable.length());
				}
			}
		});


		goodsListView = (MyListView) findViewById(R.id.lv_goods_list);
		// The adapter gets partnerId so it lists this store's cart items.
		goodsAdapter = new ShoppingCartAdapter(this, partnerId);
		goodsListView.setAdapter(goodsAdapter);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.relay_address://跳转选择地址
				Bundle bundle = new Bundle();
				bundle.putString("intent_name", "SubmitOrderActivity");
				// onResume applies pendingAddress when the user comes back to this screen.
				pushActivityWithBundle(AddressActivity.class, bundle);
				break;
			case R.id.tv_submit_order:
				//做重复提交点击监听
				if(ClickUtils.isValidClick()) {
					submitOrder();
				} else {
					showToast("请勿重复提交", 2000);
				}
				break;
			case R.id.tv_loan_pay:
				// "3" selects loan payment: its label takes the highlight colour and the underline
				// moves under it.
				payType = "3";
				loanPayText.setTextColor(getResources().getColor(R.color.color_font));
				loanPayView.setVisibility(View.VISIBLE);
				moneyPayText.setTextColor(getResources().getColor(R.color.color_authentication));
				moneyPayView.setVisibility(View.INVISIBLE);
				break;
			case R.id.tv_money_pay:
				payType = "2";
				loanPayText.setTextColor(getResources().getColor(R.color.color_authentication));
				loanPayView.setVisibility(View.INVISIBLE);
				moneyPayText.setTextColor(getResources().getColor(R.color.color_font));
				moneyPayView.setVisibility(View.VISIBLE);
				break;
			case R.id.relay_distribution_type:
				// Checks run in this order: delivery disabled shows the tip; a store that only
				// offers pickup shows a toast; otherwise the dialog opens.
				if(!deliveryEnabled) {
					showTipsDialog();
				} else {
					if(storeInfo != null) {
						//只允许用户自提
						if("2".equals(storeInfo.getIs_support_distribut())) {
							showToast("只支持用户自提", 2000);
						} else {
							showDeliveryTypeDialog();
						}
					} else {
						// Before store info has loaded, the dialog is offered with no restriction.
						showDeliveryTypeDialog();
					}
				}
				break;
			case R.id.linear_coupon:
				openCouponSelect();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 10000 is the request code used by openCouponSelect.
			case 10000:
				if(data != null) {
					selectedCoupon = (Coupon) data.getSerializableExtra("coupon");
					if(selectedCoupon != null) {
						couponText.setText("-￥" + selectedCoupon.getUc_coupon_amt());
						String b_coupon = selectedCoupon.getUc_coupon_amt();
						// With an empty amount, the coupon text updates but the order money is
						// left as it was.
						if(!TextUtils.isEmpty(b_coupon)) {
							double couponMonetary = Double.valueOf(b_coupon);
							// The coupon is taken off payableTotal and the result is floored at
							// zero for display. A payable of 118 with a coupon of 20 shows 98.00;
							// a coupon of 150 shows 0.00.
							double usablePrice = payableTotal - couponMonetary;
							if(usablePrice < 0) {
								orderMoneyText.setText("0.00");
							} else {
								orderMoneyText.setText(String.format("%.2f",usablePrice));
							}
						}
					}
				}
				break;
		}
	}

	@SuppressLint("SetTextI18n")
	private void showDeliveryTypeDialog() {
		// The current distributionType is passed to the dialog, and the two callbacks below
		// overwrite it.
		DeliveryTypeDialog deliveryTypeDialog = new DeliveryTypeDialog(this,distributionType,
		                                                               new DeliveryTypeDialog.DeliveryTypeSelectListener() {
			
			@Override
			public void take_by_myself() {
				// "2" is buyer pickup and costs no freight. "1" is store delivery and charges the
				// last loaded freight where the store's free_freight is "1".
				distributionType = "2";
				sendTypeText.setText("买家自取");
				updateTotal("0");
			}
			
			@Override
			public void store_send() {
				// Either choice calls updateTotal, which reruns filterCoupons and so clears any
				// coupon already picked.
				distributionType = "1";
				sendTypeText.setText("商家配送");
				// Charged as loadFreight charges it: only a free_freight of "1" adds it.
				updateTotal(storeInfo != null && "1".equals(storeInfo.getFree_freight()) ? freight : "0");
			}
		});
		deliveryTypeDialog.show();
	}

    /**
     * 提交订单
     */
	private void submitOrder() {
		// The order is only built once both a store id and an address exist.
		if(TextUtils.isEmpty(partnerId)) {
			showToast("店铺id为空", 2000);
		} else if(address == null) {
			showToast("请添加收货地址", 2000);
		} else {
			RequestParams params = new RequestParams("Order@submit");
			params.with("partner_id", partnerId);
			params.with("address_id", address.getUa_id());
			// This may still be null if neither the store checks nor the dialog have set a
			// delivery type.
			params.with("distribut_type", distributionType);
			if(selectedCoupon != null) {
				String b_coupon_id = selectedCoupon.getUc_id();
				if(!TextUtils.isEmpty(b_coupon_id)) {
					params.with("user_coupon_id", b_coupon_id);
				}
			}
			params.with("pay_type", payType);
			params.with("order_remark", remarksEdit.getText().toString().trim());
			
			ArrayList<ShoppingCart> shoppingCarts = CartStore.cartItems;
			ArrayList<OrderSubmitJsonBean> orderInfoBeens = new ArrayList<>();
			OrderSubmitJsonBean orderInfoBeen;
			// Builds one entry per cart item. The quantity is read from CartStore by sort type id,
			// not from the item itself.
			for(int i = 0; i < shoppingCarts.size(); i++) {
				String product_sort_type_id = shoppingCarts.get(i).getProduct_sort_type_id();
				int num = CartStore.getTypeCount(this, product_sort_type_id);
				orderInfoBeen = new OrderSubmitJsonBean(shoppingCarts.get(i).getProduct_id(),
				                                        product_sort_type_id, num + "");
				orderInfoBeens.add(orderInfoBeen);
			}
			String item = JsonUtils.listToJson(orderInfoBeens);
			params.with("item", item);
			
			// Every request in this screen is tagged with the activity, and OkGo can cancel
			// requests by tag.
			PostRequest<String> postRequest = OkGo.<String>post("https://shop.example/ys.api")
					.tag(this);
			postRequest.upString(params.build(context)).execute(
					new JsonCallback<String>(SubmitOrderActivity.this) {
						@Override
						public void onSuccess(Response<String> response) {
							JSONObject dataObject = parseResponse(response);
							if(dataObject != null) {
								String order_id = dataObject.optString("order_id");
								if(!TextUtils.isEmpty(order_id)) {
									Bundle bundle = new Bundle();
									bundle.putString("order_id",order_id);
									// 全款支付
									if("2".equals(payType)) {
										pushActivityWithBundle(FullPaymentPayOrderActivity.class,bundle);
									} else
									if("3".equals(payType)) { // 贷款支付
										pushActivityWithBundle(PayOrderActivity.class, bundle);
									}
									// finish only schedules closing the screen, so the cart
									// clearing below still runs in this same callback.
									finish();
									
									// Only after an order id comes back is the checkout committed
									// and this store's cart cleared and removed.
									SelfCartStore.commitCheckout(SubmitOrderActivity.this, partnerId);
									
									CartStore.clearAll(SubmitOrderActivity.this, partnerId);
									CartStore.removeStore(SubmitOrderActivity.this, partnerId);
									
								} else {
									// A reply without an order_id leaves the cart untouched.
									showToast("订单提交失败", 2000);
								}
							}
							
						}
						
						@Override
						public void onError(Response<String> response) {
							super.onError(response);
						}
					});
		}
	}

	/**
     * 网络请求地址
     * <p>
     *     如果有地址，取默认地址，如果没有，取第一个
     * </p>
     */
	private void loadUserAddress() {
		RequestParams params = new RequestParams("User@userAddresses");
		PostRequest<String> postRequest = OkGo.<String>post("https://shop.example/ys.api")
				.tag(this);
		postRequest.upString(params.build(this)).execute(
				new JsonCallback<String>(this) {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject dataObject = parseResponse(response);
				if(dataObject == null) {
					return;
				}
				final JSONArray addressJsonArray = dataObject.optJSONArray(
						"addresses");
				// An empty or missing list leaves address null and does not load the store, so
				// submitting then asks the user to add an address.
				if(null != addressJsonArray && addressJsonArray.length() > 0) {
					ArrayList<Address> addresses = (ArrayList<Address>) JsonUtils.fromJsonArray(
							addressJsonArray, Address.class);
					// The first address flagged "1" wins; the loop stops there.
					for(Address address : addresses) {
						String isDefault = address.getUa_is_default();
						if("1".equals(isDefault)) {
							hasDefaultAddress = true;
							SubmitOrderActivity.this.address = address;
							break;
						}
					}
					if(!hasDefaultAddress) {
						address = addresses.get(0);
					}
					
					addressText.setText(address.getUa_detail_address());
					receiverText.setText("收货人：" + address.getUa_consignee());
					phoneText.setText(address.getUa_mobile());
					
					// Store info is loaded only after an address exists, because delivery and
					// freight depend on it.
					loadStoreInfo();
				}
			}
			
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				dismissLoadingDialog();
			}
		});
	}

	/**
     * 根据地址信息判断用户的配送方式
     */
	private void refreshStoreInfo() {
		// Fetches the store when it has not been loaded yet; loadStoreInfo calls back into this
		// method when its reply arrives.
		if(storeInfo == null) {
			loadStoreInfo();
		} else {
			Glide.with(SubmitOrderActivity.this)
					.load(storeImageUrl)
					.asBitmap()
					.transform(new CircleBitmapTransformation(SubmitOrderActivity.this))
					.into(storeLogoView);
			storeNameText.setText(storeInfo.getPartner_name());
			storeAddressText.setText(storeInfo.getPartner_detail_address());
			storePhoneText.setText(storeInfo.getPartner_phone());
			
			//*******配送方式*********//
			String support_distribut = storeInfo.getIs_support_distribut();
			//只允许用户自提
			if("2".equals(support_distribut)) {
				// When support is "2", pickup is forced, the delivery row is disabled and the
				// reason is shown at once.
				deliveryTip = "该店铺不支持商家配送" + "\n" +
						"配送方式为买家自提";
				distributionType = "2";
				sendTypeText.setText("买家自取");
				//运费置为“0”
				updateTotal("0");
				deliveryEnabled = false;
				showTipsDialog();
			} else {
				//商家配送方式
				String send_out_money_str = storeInfo.getSend_out_money();
				// An empty minimum is treated as 0, so any cart qualifies for delivery.
				double send_out_money = 0;
				if(!TextUtils.isEmpty(send_out_money_str)) {
					send_out_money = Double.valueOf(send_out_money_str);
				}
				//允许配送
				if("1".equals(support_distribut)) {
					//可以商家配送
					double goodsMoney = CartStore.totalMoney;    //商品金额
					// This uses the live cart total. With a minimum of 30, a cart of 25 falls
					// through to pickup, while a cart of 30 requests freight.
					if(goodsMoney >= send_out_money) {
						distributionType = "1";
						sendTypeText.setText("商家配送");
						
						//加载请求运费
						loadFreight();
						
					} else {
						distributionType = "2";
						sendTypeText.setText("买家自取");
						//运费置为“0”
						updateTotal("0");
						deliveryEnabled = false;
						deliveryTip = "您未达到商家起送金额" + "\n" + "配送方式为买家自提";
						showTipsDialog();
					}
				}
			}
		}
	}

	/**
     * 计算运费
     */
	private void loadFreight() {
		RequestParams params = new RequestParams("Partner@getFreight");
		// Without an address, the request goes out with no coordinates.
		if(address != null) {
			params.with("lat", address.getUa_lat());
			params.with("lng", address.getUa_lng());
		}
		params.with("partner_id", partnerId);
		PostRequest<String> postRequest = OkGo.<String>post("https://shop.example/ys.api")
				.tag(this);
		postRequest.upString(params.build(this)).execute(
				new JsonCallback<String>(this) {
					@Override
					public void onSuccess(Response<String> response) {
						JSONObject dataObject = parseResponse(response);
						if(dataObject != null) {
							
							//运费为-1表示超出配送范围
							freight = dataObject.optString("freight");
							// A freight of "-1" means the address is out of range. freight is
							// reset to "0" so a later store_send adds nothing.
							if("-1".equals(freight)) {
								freight = "0";
								distributionType = "2";
								sendTypeText.setText("买家自取");
								deliveryEnabled = false;
								deliveryTip = "您已超出商家配送范围" + "\n" + "配送方式为买家自提";
								showTipsDialog();
								updateTotal("0");
							} else {
								deliveryEnabled = true;
								//是否包邮
								if("1".equals(storeInfo.getFree_freight())) {
									// A free_freight of "1" adds freight to the total; any other
									// value charges none.
									updateTotal(freight);
								} else {
									updateTotal("0");
								}
							}
						}
					}
					
					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						dismissLoadingDialog();
					}
				});
	}

	@SuppressLint("SetTextI18n")
	private void updateTotal(String freightCopy) {
		
		double offerPrice = 0; //满减优惠价格
		
		// Starts from the live cart total. Activity items are taken out below so that only other
		// goods count toward a tier.
		double totalGoodsPrice = CartStore.totalMoney; //非活动商品的总价
		
		//选择显示商品实际总额
		goodsTotalText.setText("￥" + String.format("%.2f", goodsTotal));
		
		double freightDouble = 0;
		// An empty freight string counts as 0 and leaves the freight label unchanged.
		if(!TextUtils.isEmpty(freightCopy)) {
			//显示订单运费
			sendOutMoneyText.setText("￥" + freightCopy);
			freightDouble = Double.valueOf(freightCopy);
		}
		//欲买活动商品金额
		ArrayList<ShoppingCart> shoppingCartArr = CartStore.cartItems;
		if(shoppingCartArr != null && shoppingCartArr.size() > 0) {
			for(ShoppingCart shoppingCart : shoppingCartArr) {
				// Items with product_is_activity "2" are removed at quantity times unit price. Two
				// items at 15 take 30 off.
				if("2".equals(shoppingCart.getProduct_is_activity())) {
					//欲买商品数量
					int num = CartStore.getTypeCount(this, shoppingCart.getProduct_sort_type_id());
					//商品单价
					double price = shoppingCart.getProduct_money();
					//欲买商品总额
					double wantProductMoney = num * price;
					//减去活动商品
					totalGoodsPrice -= wantProductMoney;
				}
			}
		}
		
		//判断满减优惠
		if(saleInfos != null && saleInfos.size() > 0) {
			// The first tier in list order that the reduced total reaches wins. With 120 and tiers
			// [50 gives 5, 100 gives 10], the discount is 5, not 10.
			for(int i = 0; i < saleInfos.size(); i++) {
				SaleInfo saleInfo = saleInfos.get(i);
				double fullPrice = saleInfo.getPc_buy_up();
				if(totalGoodsPrice >= fullPrice) {
					offerPrice = saleInfo.getPc_buy_up_subtraction();
					// With no matching tier, offerText keeps its previous text.
					offerText.setText("-￥" + offerPrice);
					break;
				}
			}
		}
		
		//活动抵扣的实际商品总金额
		discountedGoodsTotal = goodsTotal - offerPrice;
		
		//订单应支付的实际价格
		payableTotal = goodsTotal + freightDouble - offerPrice;
		// The payable is goodsTotal plus freight minus the discount. Goods of 120, freight "8" and
		// a discount of 10 give 118.00, and discountedGoodsTotal becomes 110.
		orderMoneyText.setText(String.format("%.2f", payableTotal));

		// The coupon thresholds depend on the totals just computed, so coupons are refiltered
		// after every recalculation.
		filterCoupons(effectiveCouponArray, userType);
	}

	/**
     * 加载店铺信息
     */
	private void loadStoreInfo() {
		// With no partnerId, nothing is fetched and the screen shows no store or totals.
		if(!TextUtils.isEmpty(partnerId)) {
			RequestParams params = new RequestParams("Partner@partnerInfo");
			params.with("partner_id", partnerId);
			PostRequest<String> postRequest = OkGo.<String>post("https://shop.example/ys.api")
					.tag(this);
			postRequest.upString(params.build(context)).execute(
					new JsonCallback<String>(this) {
						@Override
						public void onSuccess(Response<String> response) {
							JSONObject dataObject = parseResponse(response);
							if(dataObject != null) {
								JSONArray saleInfoJsonArray = dataObject.optJSONArray(
										"sale_info");
								// An empty or missing sale_info keeps any earlier saleInfos.
								if(saleInfoJsonArray != null && saleInfoJsonArray.length() > 0) {
									saleInfos = (ArrayList<SaleInfo>) JsonUtils.fromJsonArray(saleInfoJsonArray,
									                                    SaleInfo.class);
								}
								// The store is parsed from the whole data object, alongside the
								// sale_info array.
								storeInfo = JsonUtils.fromJson(dataObject.toString(),
																StoreInfo.class);
								if(storeInfo != null) {
									storeImageUrl = storeInfo.getPd_url();
								}
								// refreshStoreInfo then decides the delivery type and, from there,
								// freight and totals.
								refreshStoreInfo();
							}
						}
						
						@Override
						public void onError(Response<String> response) {
							super.onError(response);
						}
					});
		}
	}

	/**
     * 可用优惠券列表
     * <p>
     *     可以使用的优惠券列表，和不可用的优惠券列表
     * </p>
     */
	private void loadEffectiveCoupons() {
		RequestParams params = new RequestParams("User@effectiveCoupon");
		PostRequest<String> postRequest = OkGo.<String>post("https://shop.example/ys.api")
				.tag(this);
		postRequest.upString(params.build(context)).execute(
				new JsonCallback<String>(this) {
					@Override
					public void onSuccess(Response<String> response) {
						JSONObject dataObject = parseResponse(response);
						if(dataObject != null) {
							// Stored so that later refilters reuse it without another request.
							userType = dataObject.optString("utype");
							effectiveCouponArray = dataObject.optJSONArray("data");
							// No "data" means no coupons; an empty array keeps filterCoupons from
							// asking again.
							if(effectiveCouponArray == null) {
								effectiveCouponArray = new JSONArray();
							}
							// This second call finds a non-null array and filters instead of
							// fetching again.
							filterCoupons(effectiveCouponArray, userType);
						}
					}
					
					@Override
					public void onError(Response<String> response) {
						super.onError(response);
					}
				});
	}

	/**
	 * 
	 * @param couponJsonArray 优惠券json数组
	 * @param userType 用户类型::0代表非vip
	 */
	private void filterCoupons(JSONArray couponJsonArray,String userType) {
		
		// The previous pick is dropped and all three lists are rebuilt from scratch on every call.
		selectedCoupon = null;
		allCoupons = new ArrayList<>();
		usableCoupons = new ArrayList<>();
		invalidCoupons = new ArrayList<>();
		
		// A null array means the list has not been fetched, which is handled by the fetch at the
		// end.
		if(couponJsonArray != null) {
			allCoupons = (ArrayList<Coupon>) JsonUtils.fromJsonArray(couponJsonArray, Coupon.class);
			if(allCoupons != null) {
				int couponIndex = allCoupons.size();
				if(couponIndex > 0) {
					for(int i = 0; i < couponIndex; i++) {
						Coupon coupon = allCoupons.get(i);
						if(coupon != null) {
							//判断是否是vip专属
							String pc_vip_use = coupon.getPc_vip_use();
							// VIP-only coupons are invalid for a user type of "0".
							if("0".equals(userType) && "1".equals(pc_vip_use)) {
								invalidCoupons.add(coupon);
							} else {
								//判断金额使用范围，如果超过这个范围，则将这些优惠卷清除不予使用
								String b_coupon = coupon.getUc_use_amt();
								// A coupon with no threshold, or with a calcule_mode other than
								// "1" or "2", stays usable.
								if(!TextUtils.isEmpty(b_coupon)) {
									double couponMoney = Double.valueOf(b_coupon);
									String calculeMode = coupon.getCalcule_mode();
									if("1".equals(calculeMode)) {
										//如果此优惠券使用的门限值超出了实际商品的总金额，则不可用
										if(couponMoney > goodsTotal) {
											// Mode "1" compares the threshold with the goods total
											// before the discount. A threshold of 150 with goods
											// of 120 is invalid.
											invalidCoupons.add(coupon);
										}
									} else if("2".equals(calculeMode)) {
										//如果此优惠券使用的门限值超出了活动抵扣后的商品总金额，则不可用
										if(couponMoney > discountedGoodsTotal) {
											// Mode "2" compares the threshold with the total after
											// the discount. A threshold of 115 with 120 minus a
											// discount of 10, which is 110, is invalid.
											invalidCoupons.add(coupon);
										}
									}
								}
							}
						}
					}
				}
			}
			
			if(allCoupons != null && allCoupons.size() > 0) {
				if(invalidCoupons != null && invalidCoupons.size() > 0) {
					// Whatever is left in allCoupons becomes the usable list.
					allCoupons.removeAll(invalidCoupons);
				}
				usableCoupons.addAll(allCoupons);
			}
			
			//如果有优惠券信息则显示
			if(usableCoupons != null && usableCoupons.size() > 0) {
				// Shows the count of usable coupons, for example "有3张代金券可选".
				couponText.setText("有" + usableCoupons.size() + "张代金券可选");
			} else {
				couponText.setText("无可用代金券");
				couponText.setTextColor(Color.parseColor("#999999"));
				// With none usable, the row is greyed and its clicks are turned off.
				couponLayout.setClickable(false);
			}
		} else {
			// The fetch's reply calls this method again with the array it received.
			loadEffectiveCoupons();
		}
	}
	
	private void showTipsDialog() {
		// Shows whatever deliveryTip was last set.
		new TipsDialog(this, deliveryTip).show();
	}
	
	/**
	 *	跳转选择优惠卷,使用经过重新过滤后的优惠券列表
	 */
	private void openCouponSelect() {
		Bundle bundle = new Bundle();
		// The picker receives the most recently filtered lists, and its choice comes back to
		// onActivityResult under request code 10000.
		bundle.putSerializable("couponListUse",usableCoupons);
		bundle.putSerializable("couponsInvalidList",invalidCoupons);
		pushActivityForResultWithBundle(SelectCouponActivity.class,
										10000,
										bundle);
	}
	
}
