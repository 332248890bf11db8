/*
 * A deprecated empty class with no members.
 */
package com.dravenex.secureline.ui.view.dravenex.util.download;

@Deprecated
public class LegacyDownloadStub {

}
