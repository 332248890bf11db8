// Stands in for the container SDK's internal configuration of a container dialog.
package com.solmetro.gd;

public class DialogPresenter {
}
