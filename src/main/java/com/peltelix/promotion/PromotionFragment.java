/*
 * Shows three promotion cards for the user's network, fetched from PeltelixApi's home banners, and
 * reveals the full text of a tapped card with a circular animation. onCreateView binds the views
 * and starts the request. The reply is parsed into PromotionItem objects, and showPromotions fills
 * the cards and wires their click handlers. A message line is shown once when a promotion
 * notification has set the app-wide flag, which is then cleared. The query button opens
 * PromotionQueryFragment in a SingleFragmentActivity.
 */
package com.peltelix.promotion;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.squareup.picasso.Picasso;
import com.peltelix.R;
import com.peltelix.RefreshListener;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.DateFormatter;

import io.codetail.animation.ViewAnimationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionFragment extends BaseFragment implements RefreshListener {
	private View queryButton;
	private View promo1Card;
	private View promo2Card;
	private View promo3Card;
	private View promotionRegion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View promotionFragment = inflater.inflate(R.layout.fragment_promotion, container, false);
		queryButton = promotionFragment.findViewById(R.id.promotion_query);
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(getActivity(), SingleFragmentActivity.class);
				registerIntent.putExtra("fragment", PromotionQueryFragment.class.getName());
				startActivity(registerIntent);
			}
		});
		TextView messagePromotionText = (TextView) promotionFragment.findViewById(R.id.message_promotion_text);
		// The flag is cleared right after the line is made visible, so the line appears only for
		// the first view created after the notification.
		if(getApp().hasPromotionMessage()){
			messagePromotionText.setVisibility(View.VISIBLE);
			getApp().setHasPromotionMessage(false);
		}
		promo1Card = promotionFragment.findViewById(R.id.pro1);
		promo2Card = promotionFragment.findViewById(R.id.pro2);
		promo3Card = promotionFragment.findViewById(R.id.pro3);
		promotionRegion = promotionFragment.findViewById(R.id.promotion_region);

		loadPromotions();
		return promotionFragment;
	}

	/**
	 * Missing content yields "" and missing times yield 0. short_content and image are set only
	 * when present, so getShortContent falls back to the full content and no image load is
	 * attempted.
	 */
	private void loadPromotions() {
		PeltelixApi.getHomeBanners(getActivity(), getApp().getAppState().getNetwork(), new ResponseHandler() {
			@Override
			public boolean onResult(JSONObject data) {
				JLog.json(data.toString());
				// The reply can arrive after the fragment is detached. It is then dropped, because
				// the activity and resources are no longer available.
				if(!isAdded() || getActivity() == null){
					return false;
				}
				try{
					JSONArray promotionArr = data.getJSONArray("promotions");
					List<PromotionItem> items = new ArrayList<>();
					for(int i = 0; i < promotionArr.length(); i++){
						JSONObject item = promotionArr.getJSONObject(i);
						PromotionItem promotionItem = new PromotionItem();
						promotionItem.setContent(item.optString("content"));
						if(item.has("short_content")){
							promotionItem.setShortContent(item.optString("short_content"));
						}
						if(item.has("image")){
							promotionItem.setImageUrl(item.optString("image"));
						}
						promotionItem.setEndTime(item.optLong("end_time"));
						promotionItem.setStartTime(item.optLong("start_time"));
						promotionItem.setNetwork(item.optString("network"));
						items.add(promotionItem);
					}
					// Reads exactly the first three items. With fewer, get throws inside this try,
					// the error is printed, and the remaining cards and click handlers stay unset.
					showPromotions(promotionRegion, items);
				}catch (Exception ex){
					ex.printStackTrace();
				}
				return false;
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * A known network logo wins over the image URL, and with neither the logo is left as the
	 * layout has it. Times are compared in seconds. For example, with start 900 and end 1100, now
	 * 1000 gives accent, 1200 gives grey and 800 gives the third color. A now exactly equal to
	 * start or end also falls to the third color.
	 */
	private void bindPromotionItem(SimpleDateFormat dayOfMonthFormat, View promoCard, int logoId, int dateTextId, int shorContentId, PromotionItem promotionItem){
		ImageView promoLogo = (ImageView) promoCard.findViewById(logoId);
		TextView promoDate = (TextView) promoCard.findViewById(dateTextId);
		TextView promoShortContent = (TextView) promoCard.findViewById(shorContentId);
		if(promotionItem.getNetworkLogoRes() != -1){
			promoLogo.setImageResource(promotionItem.getNetworkLogoRes());
		} else if(promotionItem.getImageUrl() != null) {
			Picasso.get().load(promotionItem.getImageUrl()).into(promoLogo);
		}
		promoDate.setText(promotionItem.getDateText(dayOfMonthFormat));
		// Converted to seconds to match the API's start and end times.
		long now = (System.currentTimeMillis() + 0) / 1000;
		if(now > promotionItem.getEndTime()){
			promoShortContent.setTextColor(getResources().getColor(R.color.material_grey_600));
		} else if(now > promotionItem.getStartTime() && now < promotionItem.getEndTime()){
			promoShortContent.setTextColor(getResources().getColor(R.color.accent));
		} else {
			promoShortContent.setTextColor(getResources().getColor(R.color.gplus_color_3));
		}
		promoShortContent.setText(promotionItem.getShortContent());
	}

	private void showPromotions(final View promotionRegion, final List<PromotionItem> items) {
		bindPromotionItem(DateFormatter.getDayMonthFormat(), promo1Card, R.id.promotion1, R.id.promotion1_text, R.id.promotion1_shorttext, items.get(0));
		bindPromotionItem(DateFormatter.getDayMonthFormat(), promo2Card, R.id.promotion2, R.id.promotion2_text, R.id.promotion2_shorttext, items.get(1));
		bindPromotionItem(DateFormatter.getDayMonthFormat(), promo3Card, R.id.promotion3, R.id.promotion3_text, R.id.promotion3_shorttext, items.get(2));

		final ImageView introArrowRigth = (ImageView) promotionRegion.findViewById(R.id.img_arrow_right);
		introArrowRigth.setVisibility(View.GONE);
		final View viewFullPromotion = promotionRegion.findViewById(R.id.promotion_list);
		final View promotionReveal = promotionRegion.findViewById(R.id.promotion_reveal);
		// Tapping the reveal layer brings the list back above it, which hides the full text.
		promotionReveal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFullPromotion.bringToFront();
			}
		});

		// Removes itself first so it runs only once, after the list's first layout, when its
		// height is known. Before Jelly Bean the older method name is used.
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewFullPromotion.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					viewFullPromotion.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				// make the reveal layer as tall as the promotion list
				ViewGroup.LayoutParams layoutParams = promotionReveal.getLayoutParams();
				layoutParams.height = viewFullPromotion.getHeight();
				promotionReveal.setLayoutParams(layoutParams);
				promotionReveal.requestLayout();

			}
		};
		viewFullPromotion.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		final TextView fullPromoText = (TextView) promotionReveal.findViewById(R.id.promotion_full_text);
		// One listener serves all three cards. The circle starts at the tapped card's center in
		// its parent's coordinates and grows to 1.5 times the list's larger side, so a 400 by 600
		// list gives a radius of 900.
		View.OnClickListener promo1ClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int cx = (v.getLeft() + v.getRight()) / 2;
				int cy = (v.getTop() + v.getBottom()) / 2;
				float finalRadius = Math.max(viewFullPromotion.getWidth(), viewFullPromotion.getHeight())*1.5f;

				Animator animator = ViewAnimationUtils.createCircularReveal(promotionReveal, cx, cy, 0, finalRadius);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.setDuration(1500);
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// The layer comes to the front as the animation starts. The text is picked
						// by matching the tapped view to a card and stays empty if none matches.
						promotionReveal.bringToFront();
						String description = "";
						if(v.equals(promo1Card)){
							description = items.get(0).getContent();
						} else if(v.equals(promo2Card)){
							description = items.get(1).getContent();
						} else if(v.equals(promo3Card)){
							description = items.get(2).getContent();
						}
						fullPromoText.setText(description);
					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});

				animator.start();
			}
		};
		promo1Card.setOnClickListener(promo1ClickListener);
		promo2Card.setOnClickListener(promo1ClickListener);
		promo3Card.setOnClickListener(promo1ClickListener);
	}

	@Override
	public String getPageName() {
		return getResources().getString(R.string.tab_khuyen_mai_full);
	}

	/**
	 * Does nothing, because promotions load only when the view is created.
	 */
	@Override
	public void onRefresh() {

	}

}
