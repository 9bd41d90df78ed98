/*
 * Runs the single-group expandable list of a specialty purchase screen from one
 * SpecialtyInformationEntity, the shared state that every row edit writes into. Count edits from
 * the text field or the plus and minus buttons set each item's count. updateTotal then recomputes
 * totalNumber and totalPrice, rewrites the outside total view and redraws the list. The submit
 * button disables itself and passes the entity to SpecialUrlUtils to add to the cart or create an
 * order. Replies reach the Handler, which re-enables the button and shows a toast or opens the
 * payment or cart screen and finishes the activity.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.ShopCart;
import com.zalnetia.weile.activity.SpecialtyBuyActivity;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.entity.SpecialtyInformationEntity;
import com.zalnetia.weile.utils.HideUserName;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Child rows of the single group (n = number of product items):
 * 0        unit price with tag name or place of origin
 * 1..n     buy count of each product item
 * n+1      unit price * total count and total price
 * n+2      message to the seller (only when buyType is not 1)
 * buyType 1 adds to the shopping cart, buyType 2 creates an order directly.
 */
public class SpecialtyBuyAdapter extends BaseExpandableListAdapter {
  /**
   * buyTypeAddCar and buyTypeBuyNow are compared against buyType. typeTotal through typeMessage
   * are the row view types 0 to 3. getChildView casts each recycled view's tag by type, so every
   * value getChildType returns must stay below getChildTypeCount.
   */
  private final int buyTypeAddCar = 1,
      buyTypeBuyNow = 2,
      typeTotal = 0,
      typeItem = 1,
      typeButton = 2,
      typeMessage = 3;
  /**
   * It is built without a looper argument, so it handles messages on the thread that created the
   * adapter. It is the handler given to SpecialUrlUtils in ConfirmClickListener, so request
   * results arrive here.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      // ConfirmClickListener disables the button before each request, and every message re-enables
      // it, including codes not handled below.
      activity.submitButton.setClickable(true);
      String msg;
      switch (message.what) {
        case 19:
          MyToast.showToast(context, "网络异常，立即购买确认订单失败");
          break;
        case 22:
          // For code 22 the message object carries the text to show.
          msg = (String) message.obj;
          MyToast.showToast(context, msg);
          break;
        case 18:
          // Code 18 needs the order object in obj. Without it the flow stops with a failure toast,
          // and the button stays usable.
          if (message.obj == null) {
            MyToast.showToast(context, "立即购买确认订单失败");
            return;
          }
          Intent intent = new Intent(context, OrderPayment.class);
          intent.putExtra("RequestType", RequestCode.getName("SpecialtyBuyActivity"));
          // The payment screen gets a one-seller list built from the current counts, the order
          // from obj, the chosen address and the total from updateTotal. This screen then
          // finishes, which removes it from the back stack.
          intent.putExtra("SellersList", buildSellersList());
          intent.putExtra("OrderEntity_test", (Serializable) message.obj);
          intent.putExtra("DeliveryAddressEntity", activity.deliveryAddress);
          intent.putExtra("totalPrice", entity.totalPrice);
          ((Activity)context).startActivityForResult(intent, 0);
          ((Activity)context).finish();
          break;
        case 21:
          MyToast.showToast(context, "网络异常，添加购物车失败！");
          break;
        case 16:
          MyToast.showToast(context, "请选择收货地址");
          break;
        case 20:
          Intent intent1 = new Intent(context, ShopCart.class);
          // Below KitKat, an existing cart activity is reordered to the front rather than stacked
          // again. The screen then closes.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          }
          context.startActivity(intent1);
          MyToast.showToast(context, "添加购物车成功");
          ((Activity)context).finish();
          break;
        case 17:
          MyToast.showToast(context, "请选择特产数量");
          break;
        default:
          break;
      }
      super.handleMessage(message);
    }
  };
  /**
   * Shared state for every row. Item counts, the buyer message and the totals are written here,
   * then read by buildSellersList and by both submit requests.
   */
  private SpecialtyInformationEntity entity;
  private LayoutInflater inflater;
  private Context context;
  private int buyType;
  private SpecialtyBuyActivity activity;
  /**
   * A view outside the list that updateTotal rewrites with the formatted total after each recount.
   */
  private TextView totalPriceView;
  
  /**
   * context must be a SpecialtyBuyActivity because it is cast and its submitButton gets the
   * confirm listener. initSingleItem runs last, since updateTotal needs entity and totalPriceView
   * already set.
   */
  public SpecialtyBuyAdapter(Context context, SpecialtyInformationEntity entity,
                             TextView totalPriceView, int buyType) {
    this.context = context;
    this.entity = entity;
    this.totalPriceView = totalPriceView;
    this.buyType = buyType;
    this.activity = (SpecialtyBuyActivity) context;
    inflater = LayoutInflater.from(context);
    activity.submitButton.setOnClickListener(new ConfirmClickListener());
    LogUitl.SystemOut("type =  " + buyType);
    initSingleItem();
  }
  
  /**
   * picks FROM SpecialtyInformationEntity, buyer FROM SpecialtyInformationEntity
   */
  private ArrayList<SellersList> buildSellersList() {
    // The result always holds exactly one seller. Its name and provider id are set only when the
    // entity's seller list has exactly one entry.
    ArrayList<SellersList> list = new ArrayList<>(1);
    // build all goods list of this provideId
    ArrayList<GoodEntity_S> goodList = new ArrayList<>();
    // build all goodItems list of this goods
    ArrayList<SpecialtyInformationEntity.ProductItemList> goodItemList = new ArrayList<>();
    int listSize = entity.getProductItemList().size();
    for (int j = 0; j < listSize; j++) {
      goodItemList.add(entity.getProductItemList().get(j));
    }
    // build one seller
    SellersList seller = new SellersList();
    if (entity.getSellerList()!= null && entity.getSellerList().size() == 1) {
      seller.setSellerName(entity.getSellerList().get(0).getSellerName());
      seller.setProviderId(entity.getSellerList().get(0).getProId());
    }
    seller.totalPrice = entity.totalPrice;
    seller.totalNumber = entity.totalNumber;
    // leave_message takes the text typed in the message row, which onBuyerChanged stores.
    seller.leave_message = entity.buyer;
    seller.setGidcount(entity.totalNumber);
    int itemCount = goodItemList.size();
    // Every product item, even one with count 0, becomes a GoodEntity_S with its own count, stock,
    // description and id, plus the goods-wide price, name and unit and the totals. Items with
    // counts 2 and 3 give goods with num 2 and 3, both with tNum 5.
    for (int i = 0; i < itemCount; i++) {
      SpecialtyInformationEntity.ProductItemList item = goodItemList.get(i);
      GoodEntity_S good = new GoodEntity_S();
      good.setNum(item.count);
      good.setPrice(entity.getPrice());
      good.setDesc(entity.getDesc());
      good.setItemQuantity("" + item.getQuantity());
      good.setGid(entity.getGid());
      good.setItemDesc(item.getItemDesc());
      good.setItemId(item.getItemId());
      good.setGoodsName(entity.getGoodsName());
      good.setSpecialPrice(entity.getSpecialPrice());
      good.setGoodsUnit(entity.getUnit());
      good.tNum = entity.totalNumber;
      good.tTotal = entity.totalPrice;
      goodList.add(good);
    }
    seller.setGoodsList(goodList);
    list.add(seller);
    return list;
  }
  
  private void openChat(String buyId) {
    Intent intent = new Intent(context, IMChatActivity.class);
    intent.putExtra("user_id", buyId);
    // A phone number shows as its first three and last four digits, "13812345678" as
    // "138****5678"; any other id keeps only its first and last character.
    String buyer = HideUserName.hideUserName(buyId);
    intent.putExtra("user_name", buyer);
    context.startActivity(intent);
  }
  
  /**
   * Holds the child position at index 0 and the group position at index 1 of the last touched text
   * field; -1 means none. Rebinding uses it to return focus to that field while the keyboard
   * shows, since the redraw after each count change would drop it.
   */
  int[] selectedPosition = new int[] { -1, -1 };
  
  /**
   * Passes afterTextChanged on together with the holder it was built for. The handler therefore
   * reads the row's current tag at edit time, not the tag from when the watcher was added.
   */
  abstract class TextWatcherHolderBase implements TextWatcher {
    private MessageHolder holder;
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    
    }
    
    public TextWatcherHolderBase(MessageHolder holder) {
      this.holder = holder;
    }
    
    public abstract void onTextEdited(Editable editable, MessageHolder holder);
    
    @Override
    public void afterTextChanged(Editable editable) {
      onTextEdited(editable, holder);
    }
    
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    
    }
  }
  
  /**
   * The position tag is unused, and any text, empty included, replaces entity.buyer.
   */
  final void onBuyerChanged(String s, int[] tag) {
    entity.buyer = s;
  }
  
  /**
   * Same pattern as TextWatcherHolderBase, for the quantity field of a BuyItemHolder.
   */
  abstract class BuyCountWatcherBase implements TextWatcher {
    private BuyItemHolder holder;
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    
    }
    
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    
    }
    
    public BuyCountWatcherBase(BuyItemHolder holder) {
      this.holder = holder;
    }
    
    public abstract void onTextEdited(Editable editable, BuyItemHolder holder);
    
    @Override
    public void afterTextChanged(Editable editable) {
      onTextEdited(editable, holder);
    }
  }
  
  /**
   * tag[1] is the child position, and item rows start at child 1, so the item index is tag[1] - 1.
   * Empty text is ignored. A typed value above stock is stored as the stock: with stock 5, typing
   * 8 stores 5, and the redraw then shows 5.
   */
  final void onCountChanged(String countStr, int[] tag) {
    if (!TextUtils.isEmpty(countStr)) {
      int count = Integer.parseInt(countStr);
      int stock = entity.getProductItemList().get(tag[1] - 1).getQuantity();
      // Only a changed count calls updateTotal. This ends the cycle: updateTotal redraws, the
      // rebind calls setText with the stored count, and the watcher fires again with that same
      // value.
      if (entity.getProductItemList().get(tag[1] - 1).count != count) {
      if (count > stock) {
          entity.getProductItemList().get(tag[1] - 1).count = stock;
      } else {
          entity.getProductItemList().get(tag[1] - 1).count = count;
        }
        updateTotal(true);
      }
    }
  }
  
  /**
   * When there is exactly one product item and it has stock, its count starts at 1, so the total
   * is nonzero at once. This call uses the plain change notification, not the invalidating one.
   */
  private void initSingleItem() {
    if (entity != null &&
            entity.getProductItemList().size() == 1 &&
            entity.getProductItemList().get(0).getQuantity() >= 1) {
      entity.getProductItemList().get(0).count = 1;
      updateTotal(false);
    }
  }
  
  @Override
  public int getChildType(int groupPosition, int childPosition) {
    // With n = 2 items, child 0 is the price row, children 1 and 2 are item rows, child 3 is the
    // total row and child 4 is the message row. getChildrenCount includes child 4 only when
    // buyType is not 1.
    int itemCount = entity.getProductItemList().size();
    if (childPosition == 0) {
      // 1. 总价显示
      return typeTotal;
    }
    else if (childPosition <= itemCount) {
      // 2. 购买数量显示
      return typeItem;
    }
    else if (childPosition == itemCount + 1) {
      // 3. 合计
      return typeButton;
    }
    else if (childPosition == itemCount + typeButton) {
      // 4. 商家留言
      return buyType != buyTypeAddCar ? typeMessage : typeTotal;
    }
    else {
      return typeTotal;
    }
  }
  
  /**
   * Type 3 is never returned in cart mode, so three types cover the values 0 to 2 there.
   */
  @Override
  public int getChildTypeCount() {
    // adding to the cart has no seller message row
    return buyType == buyTypeAddCar ? 3 : 4;
  }
  
  @Override
  public View getChildView(int groupPosition, final int childPosition,
                           boolean isLastChild, View convertView,
                           ViewGroup parent) {
    final int type = getChildType(groupPosition, childPosition);
    
    OrderTotalHolder typeTotalHolder = null;
    BuyItemHolder typeItemHolder = null;
    TotalHolder typeButtonHolder = null;
    MessageHolder typeMessageHolder = null;

      // The tag {group, child} is rebuilt on every bind and set on the input fields, recycled ones
      // included. The watchers, added once at inflation, therefore act on the row now shown.
      final int[] tag = new int[] {groupPosition, childPosition};
      // A new view gets a holder for its type. A recycled view reuses the holder in its tag, which
      // matches because the list recycles views by view type.
      if (convertView == null) {
        switch (type) {
          case typeTotal: {
            // typeTotal and typeButton inflate the same layout but use different holder classes,
            // so they must stay separate view types for the cast on reuse to hold.
            convertView = inflater.inflate(R.layout.order_button_item, parent, false);
            typeTotalHolder = new OrderTotalHolder();
            typeTotalHolder.nameView = (TextView) convertView.findViewById(R.id.tv_buttom_name);
            typeTotalHolder.priceView = (TextView) convertView.findViewById(R.id.tv_order_type_total_price);
            convertView.setTag(typeTotalHolder);
          }
          break;
          case typeItem: {
            convertView = inflater.inflate(R.layout.ui_buy_item, parent, false);
            typeItemHolder = new BuyItemHolder();
            typeItemHolder.nameView = (TextView) convertView.findViewById(R.id.buy_name);
            typeItemHolder.minusButton = (ImageView) convertView.findViewById(R.id.buy_minus);
            typeItemHolder.plusButton = (ImageView) convertView.findViewById(R.id.buy_plus);
            typeItemHolder.countInput = (EditText) convertView.findViewById(R.id.buy_count);
            typeItemHolder.countInput.setTag(tag);
            typeItemHolder.countInput.addTextChangedListener(new BuyCountWatcherBase(typeItemHolder) {
              @Override
              public void onTextEdited(Editable editable, BuyItemHolder holder) {
                int[] tag = (int[]) holder.countInput.getTag();
                onCountChanged(editable.toString(), tag);
              }
            });
            convertView.setTag(typeItemHolder);
          }
          break;
          case typeButton: {
            convertView = inflater.inflate(R.layout.order_button_item, parent, false);
            typeButtonHolder = new TotalHolder();
              typeButtonHolder.nameView = (TextView) convertView.findViewById(R.id.tv_buttom_name);
              typeButtonHolder.priceView = (TextView) convertView.findViewById(R.id.tv_order_type_total_price);
            convertView.setTag(typeButtonHolder);
          }
          break;
          case typeMessage: {
            convertView = inflater.inflate(R.layout.order_seller_message, parent, false);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.msg_layout);
            typeMessageHolder = new MessageHolder();
            typeMessageHolder.input = (EditText) convertView.findViewById(R.id.tv_order_seller_message);
            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The height is twice the pixel size of 68dp plus 65 pixels, set on the RelativeLayout
            // inside the row.
            params.height = (ScreenUtil.dip2px(68) << 1) + 65;
            layout.setLayoutParams(params);
            typeMessageHolder.input.setTag(tag);
            typeMessageHolder.input.addTextChangedListener(new TextWatcherHolderBase(typeMessageHolder) {
              @Override
              public void onTextEdited(Editable editable, MessageHolder holder) {
                int[] tag = (int[]) holder.input.getTag();
                onBuyerChanged(editable.toString(), tag);
              }
            });
            convertView.setTag(typeMessageHolder);
          }
          break;
          default:
            break;
        }
      }
      else {
        switch (type) {
          case typeTotal: {
            typeTotalHolder = (OrderTotalHolder) convertView.getTag();
          }
          break;
          case typeItem: {
            typeItemHolder = (BuyItemHolder) convertView.getTag();
            typeItemHolder.countInput.setTag(tag);
          }
          break;
          case typeButton: {
            typeButtonHolder = (TotalHolder) convertView.getTag();
          }
          break;
          case typeMessage: {
            typeMessageHolder = (MessageHolder) convertView.getTag();
            typeMessageHolder.input.setTag(tag);
          }
          break;
          default:
            break;
        }
      }


    // typeItem (1) also serves as the offset from child position to item index: child 1 is item 0.
    final int itemIndex = childPosition - typeItem;
    switch (type) {
      case typeTotal: {
        // The price row is filled only when at least one system tag exists. Its label is the first
        // tag's name when the first item has a non-empty description, or otherwise the
        // place-of-origin string with the product address.
        if(entity.getSysTagList() !=null) {
          if (entity.getSysTagList().size() >= 1) {
            SpecialtyInformationEntity.SysTagList sysTagList = entity.getSysTagList().get(0);
            if (!entity.getProductItemList().isEmpty()
                && !"".equals(entity.getProductItemList().get(0).getItemDesc())) {
              typeTotalHolder.nameView.setText(sysTagList.getTagName());
            } else {
              typeTotalHolder.nameView.setText(context.getString(R.string.place_of_origin, entity.getProductAddress()));
            }
            typeTotalHolder.priceView.setText("¥" + String.format("%.2f", entity.getSpecialPrice()));
          }
        }
      }
      break;
      case typeItem: {
        final SpecialtyInformationEntity.ProductItemList item =
                entity.getProductItemList().get(childPosition - typeItem);
        if ("".equals(item.getItemDesc())) {
          typeItemHolder.nameView.setText("数量");
        }
        else {
          typeItemHolder.nameView.setText(item.getItemDesc());
        }
        
        // Both buttons carry the item's stock as a string and the row's input field, so their
        // click handlers work on the row bound to the clicked view.
        Object[] tags = new Object[] { "" + item.getQuantity(), typeItemHolder.countInput };
        typeItemHolder.plusButton.setTag(tags);
        typeItemHolder.minusButton.setTag(tags);
        // The touch listener is set only while the keyboard is hidden. It returns false, so the
        // field still takes the touch and gains focus; ACTION_UP records this row in
        // selectedPosition.
        if (!SpecialtyBuyActivity.keyboardVisible) {
          typeItemHolder.countInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
              if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                selectedPosition[0] = childPosition;
                selectedPosition[1] = groupPosition;
              }
              return false;
            }
          });
        }            if (selectedPosition[0] != -1
                && selectedPosition[1] != -1
                && selectedPosition[0] == childPosition
                && selectedPosition[1] == groupPosition
                && SpecialtyBuyActivity.keyboardVisible) {

              // While the keyboard is up, only the recorded row asks for focus again after a
              // redraw, and every other quantity field clears it.
              typeItemHolder.countInput.requestFocus();
          }
          else {
              typeItemHolder.countInput.clearFocus();
          }

            // Writing the stored count fires the watcher, which stops in onCountChanged because
            // the value has not changed. The cursor then moves to the end.
            typeItemHolder.countInput.setText("" + item.count);
            typeItemHolder.countInput.setSelection(typeItemHolder.countInput.getText().length());

        // An increment happens only below stock, so with stock 3 and text 3 nothing happens. The
        // count is saved before setText, so the watcher sees no change and updateTotal runs once,
        // here.
        typeItemHolder.plusButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Object[] tag = (Object[]) view.getTag();
            EditText input = (EditText) tag[1];
            int stock = Integer.parseInt((String) tag[0]);
            String countStr = input.getText().toString();
            if (!TextUtils.isEmpty(countStr)) {
              int count = Integer.parseInt(countStr);
              if (count < stock) {
                count++;
                  entity.getProductItemList().get(itemIndex).count = count;
                input.setText("" + count);
                  updateTotal(true);
              }
            }
          }
        });
        // The count does not go below 0, and empty text leaves it untouched, but updateTotal still
        // runs on every tap.
        typeItemHolder.minusButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Object[] tag = (Object[]) view.getTag();
            EditText input = (EditText) tag[1];
            String countStr = input.getText().toString();
            if (!TextUtils.isEmpty(countStr)) {
              int count = Integer.parseInt(countStr);
              if (count >= 1) {
                count--;
                  entity.getProductItemList().get(itemIndex).count = count;
                input.setText("" + count);
              }
            }
              updateTotal(true);
          }
        });
      }
      break;
      case typeButton: {
          // Shows unit price times total count, such as ¥12.50*5, with the total price beside it.
          typeButtonHolder.nameView.setText("¥"+String.format("%.2f", entity.getSpecialPrice()) + "*" + entity.totalNumber);
          typeButtonHolder.priceView.setText("¥"+String.format("%.2f", entity.totalPrice));
      }
      break;
      case typeMessage: {
        // Same focus handling as the quantity rows, keyed by the message row's position.
        if (!SpecialtyBuyActivity.keyboardVisible) {
          typeMessageHolder.input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
              if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                selectedPosition[0] = childPosition;
                selectedPosition[1] = groupPosition;
              }
              return false;
            }
          });
        }

          if (selectedPosition[0] != -1
                  && selectedPosition[1] != -1
                  && selectedPosition[0] == childPosition
                  && selectedPosition[1] == groupPosition
                  && SpecialtyBuyActivity.keyboardVisible) {
              typeMessageHolder.input.requestFocus();
          }
          else {
              typeMessageHolder.input.clearFocus();
          }

        // The stored message is written back only when it is non-empty, with the cursor at the
        // end.
        if (!TextUtils.isEmpty(entity.buyer)) {
            typeMessageHolder.input.setText(entity.buyer);
            typeMessageHolder.input.setSelection(typeMessageHolder.input.getText().length());
        }
      }
      break;
      default:
      break;
    }
    return convertView;
  }
  
  /**
   * Sums every item count into totalNumber and sets totalPrice with PriceUtil.mul from the special
   * price and that sum, shown with two decimals; counts 2 and 3 give totalNumber 5. isNotify true
   * invalidates the list so every row is rebuilt; false, used from initSingleItem, sends a plain
   * change notice.
   */
  public void updateTotal(boolean isNotify) {
    double price = entity.getSpecialPrice();
    int sum = 0, count = entity.getProductItemList().size();
    for (int i = 0; i < count; i++) {
      sum += entity.getProductItemList().get(i).count;
    }
    entity.totalNumber = sum;
    entity.totalPrice = PriceUtil.mul(price, sum);
      this.totalPriceView.setText("¥"+String.format("%.2f", entity.totalPrice));
    if (isNotify) {
      notifyDataSetInvalidated();
    }
    else {
      notifyDataSetChanged();
    }
  }
  
  @Override
  public int getChildrenCount(int groupPosition) {
    // item count + total + button + message
    int result = entity.getProductItemList().size();
    // In cart mode there is no message row, so there are n item rows plus 2 more. Otherwise there
    // are n item rows plus 3 more.
    if (buyType == buyTypeAddCar) {
      // With 2 items this gives 4 rows in cart mode, and 5 otherwise.
      return result + 2;
    }
    else {
      return result + 3;
    }
  }
  
  /**
   * Child and group objects and ids are just positions, and ids are declared unstable.
   */
  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return childPosition;
  }
  
  @Override
  public Object getGroup(int groupPosition) {
    return groupPosition;
  }
  
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
                           View convertView, ViewGroup parent) {
    SellerHolder sellerHolder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.order_title_item, parent, false);
      sellerHolder = new SellerHolder(convertView);
      convertView.setTag(sellerHolder);
    }
    else {
      sellerHolder = (SellerHolder) convertView.getTag();
    }
    // Text, tag and both click listeners are set only when the seller list is non-null. The header
    // text is the goods name.
    if (entity.getSellerList()!= null ) {
      // 商家名称
      sellerHolder.businessView.setText(entity.getGoodsName());
      // The click handler reads this tag back as the id it passes to openChat: the seller's IM account.
      sellerHolder.businessView.setTag(entity.getSellerList().isEmpty() ? null : entity.getSellerList().get(0).getUuid());
      sellerHolder.businessView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A missing id, as with an empty seller list, ends with a toast. Otherwise a chat opens
          // with that id.
          String buyId = (String) view.getTag();
          if (TextUtils.isEmpty(buyId)) {
            MyToast.showToast(context, "");
            return;
          }
          openChat(buyId);
        }
      });
      sellerHolder.editButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
      });
    }
    return convertView;
  }
  
  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }
  
  @Override
  public boolean hasStableIds() {
    return false;
  }
  
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }
  
  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }
  
  /**
   * Everything sits under one group, so every group position is 0.
   */
  @Override
  public int getGroupCount() {
    return 1;
  }
  
  /**
   * View holders kept in each row's tag. Each row type has its own class, so the cast in
   * getChildView picks the right one.
   */
  class TotalHolder {
      TextView nameView;
      TextView priceView;
  }
  class OrderTotalHolder{
      TextView nameView;
      TextView priceView;
  }
  class MessageHolder {
    EditText input;
  }
  
  class SellerHolder {
    TextView editButton;
    TextView businessView;
    
    public SellerHolder(View convertView) {
      editButton = (TextView) convertView.findViewById(R.id.tv_edit);
      businessView = (TextView) convertView.findViewById(R.id.tv_business);
    }
  }
  
  class BuyItemHolder {
    TextView nameView;
    ImageView minusButton, plusButton;
    EditText countInput;
  }
  
  /**
   * Disables the submit button to block repeat taps while a request is pending, and the Handler
   * re-enables it on reply. Buy-now needs a delivery address with a non-empty id. Otherwise the
   * button is re-enabled at once, a toast asks for an address, and no request is sent.
   */
  class ConfirmClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      activity.submitButton.setClickable(false);
      if (buyType == buyTypeAddCar) {
        // The entity, with its counts and message, goes to the cart request, and the reply comes
        // back to the Handler.
        SpecialUrlUtils.AddGoodsCar(handler,
            entity, context);
      }
      else if (buyType == buyTypeBuyNow) {
        if (activity.deliveryAddress == null) {
            activity.submitButton.setClickable(true);
          MyToast.showToast(((Activity) context), "请选择收货地址");
        }
        else if (TextUtils.isEmpty(activity.deliveryAddress.getAddressId())) {
            activity.submitButton.setClickable(true);
          MyToast.showToast(((Activity) context), "请选择收货地址");
        }
        else {
          SpecialUrlUtils.CreateGoodsOrderService(handler,
              entity,
              context,
              activity.deliveryAddress.getAddressId());
        }
      }
    }
  }
}
