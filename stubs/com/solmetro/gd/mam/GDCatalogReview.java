// Stands in for the container SDK's internal app catalog review.
package com.solmetro.gd.mam;

public class GDCatalogReview {
}
