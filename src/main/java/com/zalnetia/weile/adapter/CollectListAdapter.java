/*
 * Binds a list of collected items of one kind into list rows and opens the matching detail screen
 * when a row is tapped. The kind is fixed at construction by type: 1 reads ADEntity items, 2
 * LeShopEntity and 3 ShopListEntity, and getView, onClick and the checkbox tags all cast list
 * elements to that class. getView inflates or reuses a row through ViewHolder, fills image, title
 * and subtitle for the kind, and routes row taps to onClick through a position tag. In edit mode,
 * switched by setCompile, each row shows a checkbox whose changes report the bound entity to the
 * hosting ShopCollect activity through addSelectId and removeSelectId.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.ShopCollect;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.activity.TestAdShowDetailActivity;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.entity.ShopListEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;

/**
 * 
 * <p>
 * 描述：广告，商家，店铺收藏 TYPE
 * </p>  
 *
 */
public class CollectListAdapter extends BaseAdapter
                                implements View.OnClickListener
{
    /**
     * Used for inflating rows, reading resources and starting activities. The checkbox listener
     * casts it to ShopCollect without a check, so edit mode needs a ShopCollect host, while
     * onClick tests with instanceof first.
     */
    private Context context;

    /**
     * Raw list whose elements must all be of the class that type selects; getCount, getItem,
     * getView and onClick read it directly, and kind 1 also sends it whole in the intent.
     */
    private ArrayList collect_data;

    /**
     * Any other value leaves rows unfilled apart from the click, checkbox and visibility handling.
     */
    private int type; //1 广告 ,2商家,3店铺
    
    /**
     * Edit mode flag; when true every bound row shows its selection checkbox.
     */
    private boolean isCompile;
    /**
     * Title width budget in pixels for kind-2 names, computed lazily by measureTextWidth and then
     * kept; zero means not yet measured.
     */
    private int availableTextWidth;
    /**
     * Returns the same list instance the adapter reads, so changes made through it appear after
     * the next notifyDataSetChanged.
     */
    public ArrayList getCollect_data()
    {
        return collect_data;
    }

    /**
     * A null argument is ignored and the previous list and rows stay; otherwise the new list
     * replaces the old one and all rows are rebound.
     */
    public void setCollect_data(ArrayList collect_data)
    {
        if (collect_data != null)
        {
            this.collect_data = collect_data;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Sets no fields: context stays null, no list is held and type is 0, and setCollect_data is
     * the only way shown here to supply a list afterwards.
     */
    public CollectListAdapter()
    {

    }

    /**
     * Set only by the four-argument constructor.
     */
    private boolean isCollect = false;
    /**
     * Pixel width of the card flag image, used by dealFlagString as the width of each of the up to
     * three flag icons it may append.
     */
    private int flagDrawableWidth = 0;
    /**
     * Decodes the card flag drawable only to read its width, then recycles the bitmap because only
     * that number is kept.
     */
    public CollectListAdapter(Context context, ArrayList collect_data, int type)
    {
        this.context = context;
        this.collect_data = collect_data;
        this.type = type;
        isCompile = false;
        Bitmap flagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_leshang_card);
        flagDrawableWidth = flagBitmap.getWidth();
        flagBitmap.recycle();
    }
    /**
     * isCollect:是否是收藏
     * @param context
     * @param collect_data
     * @param type
     * @param isCollect
     */
    public CollectListAdapter(Context context, ArrayList collect_data, int type,boolean isCollect)
    {
        this.context = context;
        this.collect_data = collect_data;
        this.type = type;
        // Stored here only; the rest of the setup matches the three-argument constructor.
        this.isCollect = isCollect;
        isCompile = false;
        Bitmap flagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_leshang_card);
        flagDrawableWidth = flagBitmap.getWidth();
        flagBitmap.recycle();
    }

    @Override
    public int getCount()
    {
        return collect_data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return collect_data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they change whenever items move in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // New rows inflate the item layout and cache their views in a ViewHolder kept as the row
        // tag; the image view is wrapped in YdhImageView with a placeholder drawable.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.collect_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_collect_image = new YdhImageView((ImageView) convertView.findViewById(R.id.iv_collect_image),
                                                           R.drawable.non_pic_defaults);
            viewHolder.tv_collect_title = (TextView) convertView.findViewById(R.id.tv_collect_title);
            viewHolder.tv_collect_content = (TextView) convertView.findViewById(R.id.tv_collect_content);
            viewHolder.cb_select_btn = (CheckBox) convertView.findViewById(R.id.cb_select_btn);

            viewHolder.rl_collect_main = (RelativeLayout) convertView.findViewById(R.id.rl_collect_main);

            viewHolder.mark_img_01 = (ImageView) convertView.findViewById(R.id.mark_img_01);
            viewHolder.mark_img_02 = (ImageView) convertView.findViewById(R.id.mark_img_02);
            viewHolder.mark_img_03 = (ImageView) convertView.findViewById(R.id.mark_img_03);
            viewHolder.mark_img_04 = (ImageView) convertView.findViewById(R.id.mark_img_04);
            viewHolder.mark_img_05 = (ImageView) convertView.findViewById(R.id.mark_img_05);
            viewHolder.mark_img_06 = (ImageView) convertView.findViewById(R.id.mark_img_06);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.cb_select_btn.setChecked(false);

        }
        // Kind 1 shows the ad image, title and address in 12sp gray; the entity itself becomes the
        // checkbox tag, which is what the host receives on selection.
        if (type == 1)
        {
            ADEntity adEntity = (ADEntity) collect_data.get(position);
            viewHolder.iv_collect_image.setImage(adEntity.getAd_imageURL());

            viewHolder.tv_collect_title.setText(adEntity.getAd_title());
            viewHolder.tv_collect_content.setText(adEntity.getAd_address());
            viewHolder.tv_collect_content.setTextSize(12);
            viewHolder.tv_collect_content.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.searchId = adEntity.getAd_id();
            viewHolder.cb_select_btn.setTag(adEntity);
        }
        else
            if (type == 3)
            {

                // With this guard, a position beyond the list binds nothing for kind 3.
                if (collect_data.size() > position)
                {
	                ShopListEntity shopEntity = (ShopListEntity) collect_data.get(position);
	                viewHolder.iv_collect_image.setImage(shopEntity.getIcon());
	
	                viewHolder.tv_collect_title.setText(shopEntity.getDesc());
	                // The price follows a ￥ sign and is drawn in 14sp red, unlike the gray 12sp
	                // subtitle of the other kinds.
	                viewHolder.tv_collect_content.setText("￥" + shopEntity.getPrice());
	                viewHolder.tv_collect_content.setTextSize(14);
	                viewHolder.tv_collect_content.setTextColor(context.getResources().getColor(R.color.red));
	                viewHolder.searchId = shopEntity.getGid();
	                viewHolder.cb_select_btn.setTag(shopEntity);
	
	                // The logo value is a bit mask where bit i controls mark_img_0(i+1). For
	                // example logo 5 (binary 101) shows marks 01 and 03 and hides the other four.
	                // Both branches set visibility for every bit, so a reused row never keeps
	                // marks from its previous item.
	                int ico_mark = shopEntity.getLogo();
	                for (int i = 0; i <= 5; i++)
	                {
	                    if (((ico_mark >> i) & 1) == 1)
	                    {
	                        switch (i)
	                        {
	                            case 0:
	                                viewHolder.mark_img_01.setVisibility(View.VISIBLE);
	                                break;
	                            case 1:
	                                viewHolder.mark_img_02.setVisibility(View.VISIBLE);
	                                break;
	                            case 2:
	                                viewHolder.mark_img_03.setVisibility(View.VISIBLE);
	                                break;
	                            case 3:
	                                viewHolder.mark_img_04.setVisibility(View.VISIBLE);
	                                break;
	                            case 4:
	                                viewHolder.mark_img_05.setVisibility(View.VISIBLE);
	                                break;
	                            case 5:
	                                viewHolder.mark_img_06.setVisibility(View.VISIBLE);
	                                break;
	                        }
	                    }
	                    else
	                    {
	                        switch (i)
	                        {
	                            case 0:
	                                viewHolder.mark_img_01.setVisibility(View.GONE);
	                                break;
	                            case 1:
	                                viewHolder.mark_img_02.setVisibility(View.GONE);
	                                break;
	                            case 2:
	                                viewHolder.mark_img_03.setVisibility(View.GONE);
	                                break;
	                            case 3:
	                                viewHolder.mark_img_04.setVisibility(View.GONE);
	                                break;
	                            case 4:
	                                viewHolder.mark_img_05.setVisibility(View.GONE);
	                                break;
	                            case 5:
	                                viewHolder.mark_img_06.setVisibility(View.GONE);
	                                break;
	                        }
	                    }
	                }
                }
            }
            else
                if (type == 2)
                {
                    // Kind 2 builds the title with dealFlagString, which depends on
                    // availableTextWidth, so measureTextWidth has to run before it.
                    LeShopEntity lse = (LeShopEntity) collect_data.get(position);

                    viewHolder.iv_collect_image.setImage(lse.getIcon());
                    measureTextWidth();
                    dealFlagString(lse.getName(), viewHolder.tv_collect_title, lse);                    
                    viewHolder.tv_collect_content.setText(lse.getAddress());
                    viewHolder.tv_collect_content.setTextSize(12);
                    viewHolder.tv_collect_content.setTextColor(context.getResources().getColor(R.color.gray));
                    viewHolder.searchId = lse.getMerchantId();
                    viewHolder.cb_select_btn.setTag(lse);
                }

        // onClick reads this position tag to find the item; the adapter itself is the one listener
        // shared by all rows.
        viewHolder.rl_collect_main.setTag(position);
        viewHolder.rl_collect_main.setOnClickListener(this);

        // 编辑模式
        // A reused box was already unchecked when its holder was fetched, while the previous
        // listener and tag were still attached. So if it was checked, that listener calls
        // removeSelectId with the item the row held before. A check state never survives a
        // rebind, including the one triggered by setCompile.
        viewHolder.cb_select_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The tag is the entity set in the kind branch above, so the host receives entity
                // objects rather than positions.
                if (isChecked)
                {
                    ((ShopCollect) context).addSelectId(buttonView.getTag());
                }
                else
                {
                    ((ShopCollect) context).removeSelectId(buttonView.getTag());
                }
            }
        });
        // Visibility is reapplied on every bind, which is how a setCompile change reaches each
        // visible row.
        if (isCompile)
        {
            viewHolder.cb_select_btn.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.cb_select_btn.setVisibility(View.GONE);
        }
        // Records the kind and position of the item the row last showed.
        viewHolder.type = type;
        viewHolder.postion = position;
        return convertView;
    }

    
    /**
     * Switches edit mode and rebinds the rows so each checkbox shows or hides.
     */
    public void setCompile(boolean isCompile)
    {
        this.isCompile = isCompile;
        notifyDataSetChanged();
    }

    private void measureTextWidth()
    {
        // Measured once per adapter as screen width minus 155dp, doubled. For example a 1080 px
        // screen where 155dp is 465 px gives (1080 - 465) * 2 = 1230 px.
        if (availableTextWidth == 0)
        {
            // 获取屏幕宽度
            int screenWidth = ScreenUtil.getScreenWidth(context);
            availableTextWidth = screenWidth - ScreenUtil.dip2px(155f);
            availableTextWidth *= 2;
        }
    }

    /**
     * Shows a merchant name followed by up to three inline flag icons. The name is ellipsized at
     * the end to leave room for three flag widths plus two text sizes: with 1230 px available, 48
     * px flags and 42 px text, that leaves 1230 - 144 - 84 = 1002 px. For each flag that applies,
     * a space and a placeholder string carrying an ImageSpan are appended, and the icon is drawn
     * in place of the placeholder text.
     */
    private void dealFlagString(String text, TextView tv, LeShopEntity leShop)
    {
        tv.setText("");
        Paint paint = tv.getPaint();
        // Matches the paint size to the view's text size so the ellipsis measurement agrees with
        // what is drawn.
        paint.setTextSize(tv.getTextSize());
        // 待显示的文本string
        String displayString = (String) TextUtils.ellipsize(text, (TextPaint)paint, availableTextWidth - 3
                        * flagDrawableWidth - tv.getTextSize() * 2, TextUtils.TruncateAt.END);

        tv.setText(displayString);

        // Each flag shows when any of its fields is nonzero: card for mcard or vcard, ticket for
        // coupon or cashCoupon, and safeguard for safeguard.
        if (leShop.getMcard() != 0 || leShop.getVcard() != 0)
        {
            tv.append(" ");
            String temp = "[le_card]";
            SpannableString imgSpannabled = new SpannableString(temp);
            ImageSpan imgSpan_card = new ImageSpan(context, R.drawable.icon_leshang_card, ImageSpan.ALIGN_BASELINE);
            imgSpannabled.setSpan(imgSpan_card, 0, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.append(imgSpannabled);
        }

        if (leShop.getCoupon() != 0 || leShop.getCashCoupon() != 0)
        {
            tv.append(" ");
            String temp = "[le_ticket]";
            SpannableString imgSpannabled = new SpannableString(temp);
            ImageSpan imgSpan_tick = new ImageSpan(context, R.drawable.icon_leshang_tickets, ImageSpan.ALIGN_BASELINE);
            imgSpannabled.setSpan(imgSpan_tick, 0, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.append(imgSpannabled);
        }

        if (leShop.getSafeguard() != 0)
        {            
            tv.append(" ");
            String temp = "[le_safe]";
            SpannableString imgSpannabled = new SpannableString(temp);
            ImageSpan imgSpan_sept = new ImageSpan(context, R.drawable.icon_leshang_safeguard, ImageSpan.ALIGN_BASELINE);
            imgSpannabled.setSpan(imgSpan_sept, 0, temp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.append(imgSpannabled);
        }
    }
    @Override
    public void onClick(View v)
    {
        // Reads the position set by getView; the kind decides which detail screen opens.
        int position = (Integer) v.getTag();
        Intent intent = new Intent();
        if (type == 1)
        {
            intent.setClass(context, TestAdShowDetailActivity.class);
            intent.putExtra("adId", ((ADEntity) collect_data.get(position)).getAd_id());
            // Kind 1 sends the whole collected list as a Serializable extra, together with the
            // tapped index, the ad id and a fixed reward type of 2.
            intent.putExtra("ad_id_list", collect_data);
            intent.putExtra("index", position);
            intent.putExtra("rewardType", 2);
            context.startActivity(intent);
        }
        else
            if (type == 2)
            {
                // With a ShopCollect host the detail screen is started for a result with request
                // code 202 (203 for kind 3), so the host gets a callback on return; any other host
                // just starts it.
                if (context instanceof ShopCollect)
                {
                    intent.setClass(context, LeShopDetailActivity.class);
                    intent.putExtra("merchantId", ((LeShopEntity) collect_data.get(position)).getMerchantId());
                    ((ShopCollect) context).startActivityForResult(intent, 202);
                }
                else
                {
                    intent.setClass(context, LeShopDetailActivity.class);
                    intent.putExtra("merchantId", ((LeShopEntity) collect_data.get(position)).getMerchantId());
                    context.startActivity(intent);
                }
            }
            else
                if (type == 3)
                {
                    if (context instanceof ShopCollect)
                    {
                        intent.setClass(context, SpecialtyInformationActivity.class);
                        // Below KitKat the intent also asks to reuse an instance already on top,
                        // or to bring an existing one to the front.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        // The goods id is converted to a string and carried in the intent's type
                        // field instead of an extra.
                        intent.setType(((ShopListEntity) collect_data.get(position)).getGid() + "");
                        ((ShopCollect) context).startActivityForResult(intent, 203);
                    }
                    else
                    {
                        intent.setClass(context, SpecialtyInformationActivity.class);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        intent.setType(((ShopListEntity) collect_data.get(position)).getGid() + "");
                        context.startActivity(intent);
                    }
                }
    }


    /**
     * Per-row cache of views, plus the search id, kind and position of the item last bound to that
     * row.
     */
    public class ViewHolder
    {
        public YdhImageView iv_collect_image;
        public TextView tv_collect_title;
        public TextView tv_collect_content;
        public CheckBox cb_select_btn;

        public RelativeLayout rl_collect_main;
        public String searchId;
        public int type;
        public int postion;

        /**
         * Six mark icons driven by bits 0 to 5 of a kind-3 item's logo; the other kinds do not
         * touch them.
         */
        public ImageView mark_img_01;
        public ImageView mark_img_02;
        public ImageView mark_img_03;
        public ImageView mark_img_04;
        public ImageView mark_img_05;
        public ImageView mark_img_06;

    }

}
