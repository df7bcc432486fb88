/*
 * Holds one shayri row's id, title, description and share count, all as strings that start null;
 * id is only written, never read here.
 */
package com.nortarel.romenticshayri;

public class SearchResultsSecond {
	private String id, title, description, shareCount;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}
}
