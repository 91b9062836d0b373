package com.peltelix.database;

/**
 * One entry of the home screen's news feed, or an ad slot (facebookAd) in it.
 */
public class FeedItem {
	private String title;
	private String link;
	private String image;
	private String category;
	private boolean facebookAd;

	public FeedItem() {
	}

	public FeedItem(String title, String link, String image, String category) {
		this.title = title;
		this.link = link;
		this.image = image;
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getImage() {
		return image;
	}

	public String getCategory() {
		return category;
	}

	public boolean isFacebookAd() {
		return facebookAd;
	}

	public void setFacebookAd(boolean facebookAd) {
		this.facebookAd = facebookAd;
	}
}
