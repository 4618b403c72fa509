package com.common.lib.eightdroughtpopupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.lib.BaseCommonApi;
import com.common.lib.adapter.LanguageAdapter;
import com.common.lib.eightdroughtutils.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Language picker. Choosing a row stores that language through BaseCommonApi.languageSwitch, whose
 * broadcast makes the open SDK screens reload their texts.
 */
public class LanguageCutDialog extends Dialog {
    /**
     * The codes BaseActivity.changeAppLanguage knows; "en" is widened to "en_US" where a URL
     * needs it.
     */
    private static final String[] LANGUAGE_CODES = {"zh_CN", "zh_TW", "en"};
    private static final String[] LANGUAGE_NAMES = {"language_name_zh_cn", "language_name_zh_tw", "language_name_en"};

    private final Activity activity;

    public LanguageCutDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(activity).inflate(ResourceIds.getLayoutId(activity, "dialog_language_cut"), null);
        setContentView(rootView);

        List<String> names = new ArrayList<>();
        for (String name : LANGUAGE_NAMES) {
            names.add(activity.getString(ResourceIds.getStringId(activity, name)));
        }
        ListView listView = (ListView) rootView.findViewById(ResourceIds.getViewId(activity, "language_listview"));
        listView.setAdapter(new LanguageAdapter(names, activity));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first: the language broadcast recreates the screen under the dialog.
                dismiss();
                new BaseCommonApi().languageSwitch(activity, LANGUAGE_CODES[position]);
            }
        });
    }
}
