/*
 * Stand-in for the Facebook SDK (sign-in and share service): a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

/**
 * Keeps a link share's fields public; the Facebook SDK hides them behind getters and keeps
 * contentUrl and peopleIds in ShareContent.
 */
public class ShareLinkContent extends ShareContent {
	public final String contentTitle;
	public final String contentDescription;
	public final Uri contentUrl;
	public final Uri imageUrl;
	public final List<String> peopleIds;

	private ShareLinkContent(Builder builder) {
		contentTitle = builder.contentTitle;
		contentDescription = builder.contentDescription;
		contentUrl = builder.contentUrl;
		imageUrl = builder.imageUrl;
		peopleIds = builder.peopleIds;
	}

	public static class Builder {
		private String contentTitle;
		private String contentDescription;
		private Uri contentUrl;
		private Uri imageUrl;
		private List<String> peopleIds;

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setPeopleIds(List<String> peopleIds) {
			this.peopleIds = peopleIds;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
