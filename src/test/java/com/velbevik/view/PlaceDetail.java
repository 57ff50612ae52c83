package com.velbevik.view;

import android.app.Activity;
import com.velbevik.data.GuideLauncher;

/** Opens a place's detail page as a user does: guide home, the place's section, a tap on its name. */
final class PlaceDetail {
    private PlaceDetail() {
    }

    /**
     * subjectId goes to GuideLauncher.openGuide. The name must match the list text exactly. The
     * result is cast to whatever type the caller asks for.
     */
    static AbstractGuideHtmlPoiActivity open(int subjectId, String name) throws Exception {
        GuideActivity home = Screens.home();
        GuideLauncher.openGuide(subjectId, home);
        Activity list = Screens.next(home);
        Screens.tap(list, name);
        return Screens.next(list);
    }
}
