/*
 * Looks up resource ids by name in the application's own package and converts dp to pixels. Every
 * lookup uses Resources.getIdentifier, which returns 0 when no resource of that name and type
 * exists. getString passes that id to getString, which throws Resources.NotFoundException for 0.
 */
package com.weldeno.util;

import android.content.Context;

public class ResourceUtils
{
	public static int dpToPx(Context context, int dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dp * density + 0.5f);
	}

	public static int getDrawableId(Context context, String drawableName)
	{
		return context.getResources().getIdentifier(drawableName, "drawable",
				context.getPackageName());
	}

	public static int getViewId(Context context, String viewName)
	{
		return context.getResources().getIdentifier(viewName, "id",
				context.getPackageName());
	}

	public static int getStyleId(Context context, String styleName)
	{
		return context.getResources().getIdentifier(styleName, "style",
				context.getPackageName());
	}

	public static int getLayoutId(Context context, String layoutName)
	{
		return context.getResources().getIdentifier(layoutName, "layout",
				context.getPackageName());
	}

	public static int getStringId(Context context, String stringName)
	{
		return context.getResources().getIdentifier(stringName, "string",
				context.getPackageName());
	}
	
	public static String getString(Context context, String stringName)
	{
		return context.getResources().getString(getStringId(context,stringName));
	}
}
