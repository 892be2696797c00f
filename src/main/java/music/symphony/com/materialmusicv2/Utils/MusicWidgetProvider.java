package music.symphony.com.materialmusicv2.Utils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. MusicService builds its views; an update asks the service to fill them.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.sendBroadcast(new Intent("music.symphony.com.materialmusicv2.updateWidgetTask"));
    }
}
