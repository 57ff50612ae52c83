// Stand-in for the Skobbler maps SDK: how an annotation or region change is animated (here: a label only).
package com.skobbler.ngx.map;

public class SKAnimationSettings {

    public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();
}
