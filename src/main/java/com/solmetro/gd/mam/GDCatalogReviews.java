package com.solmetro.gd.mam;

import java.util.Date;
import java.util.List;

/**
 * Container of a range of reviews for an application or software product.
 */
public class GDCatalogReviews {

	private List<GDCatalogReview> reviews;
	private long laterReviewCount;
	private Date thresholdTimestamp;
	
	GDCatalogReviews() {
	}
	
	/**
	 * Number of reviews published after the threshold timestamp.
	 */
	public long getLaterReviewCount() { return laterReviewCount; }
	
	/**
	 * List of reviews in this container.
	 */
	public List<GDCatalogReview> getReviews() { return reviews; }
	
	/**
	 * Threshold timestamp of this range of reviews.
	 */	
	public Date getThresholdTimestamp() { return thresholdTimestamp; }
	
	/**
	 * The Date is likewise kept by reference.
	 */
	void setThresholdTimestamp(Date thresholdTimestamp) { this.thresholdTimestamp = thresholdTimestamp; }
	void setLaterReviewCount(long value) { this.laterReviewCount = value; } 
	/**
	 * Stores the caller's list itself, not a copy; getReviews returns that same list, so changes
	 * made through either are shared.
	 */
	void setReviews(List<GDCatalogReview> value) { this.reviews = value; } 
}
