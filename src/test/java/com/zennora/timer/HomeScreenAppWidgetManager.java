/*
 * Stands in for AppWidgetManager in the tests: each partial update is merged into the views kept
 * for that widget, and the merged whole is passed on as a full update, so a rebuilt widget view
 * shows every change rather than only the last.
 */
package com.zennora.timer;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Merges partial updates into the views each widget keeps, as a home screen does; Robolectric's
 * own shadow drops them.
 */
@Implements(AppWidgetManager.class)
public class HomeScreenAppWidgetManager extends ShadowAppWidgetManager {

    /**
     * Views per widget id, built from every partial update so far.
     */
    private final Map<Integer, RemoteViews> kept = new HashMap<>();

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews widgetViews = kept.get(appWidgetId);
            if (widgetViews == null) {
                // The first update is cloned, so merging later ones never changes the caller's
                // RemoteViews.
                kept.put(appWidgetId, widgetViews = views.clone());
            } else {
                widgetViews.mergeRemoteViews(views);
            }
            // The accumulated views go through the shadow's full update, which is what getViewFor
            // rebuilds from.
            updateAppWidget(appWidgetId, widgetViews);
        }
    }
}
