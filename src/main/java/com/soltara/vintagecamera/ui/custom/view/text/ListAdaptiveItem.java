package com.soltara.vintagecamera.ui.custom.view.text;

import java.util.ArrayList;

/**
 * The items of a CollageView in drawing order: the last one is drawn on top.
 */
public class ListAdaptiveItem extends ArrayList<BaseItem> {
}
