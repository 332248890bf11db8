/*
 * Declares an empty camera preview fragment with only BaseFragmentV4 behavior.
 */
package com.dravenex.secureline.ui.view.dravenex.gui.fragment.camera;

import com.dravenex.secureline.ui.view.dravenex.gui.fragment.BaseFragmentV4;

public class CTCameraPreviewFragment extends BaseFragmentV4  {
}
