/*
 * Lists the chat's common phrases in a vertical layout built in code, one inflated row per phrase,
 * and returns the tapped row's text to the caller under "message" with RESULT_OK.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's common phrases; a tapped phrase is handed back to the chat as "message".
 * commonWords is the phrase cache the chat fills from get_qroud_template_msg.
 */
public class ChatExampleWordActivity extends BaseActivity {
    /**
     * Static and shared, but read only in onCreate, so phrases added later appear only when the
     * screen is opened again; an empty list gives an empty screen.
     */
    public static List<JSONObject> commonWords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (JSONObject word : commonWords) {
            View row = LayoutInflater.from(this).inflate(R.layout.layout_personal_chat_bottom_common_word_item, list, false);
            TextView text = row.findViewById(R.id.tv_commonWord);
            // A phrase without "content" shows as an empty row, because optString falls back to an
            // empty string.
            text.setText(word.optString("content"));
            row.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra("message", text.getText().toString()));
                finish();
            });
            list.addView(row);
        }
        setContentView(list);
    }
}
