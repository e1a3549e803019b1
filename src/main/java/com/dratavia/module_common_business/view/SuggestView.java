/*
 * Inflates suggest_layout into this LinearLayout and wraps its title, its text field and a counter
 * label that reads as typed length over max, such as "12/500". The constructor sets a default
 * limit of 500 and attaches a watcher that rewrites the counter after every edit. setMax updates
 * the counter and caps input with a LengthFilter, and the other setters restyle or fill the
 * inflated views.
 */
package com.dratavia.module_common_business.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavia.module_common_business.R;

public class SuggestView extends LinearLayout {

  private TextView title;
  private EditText content;
  private TextView number;
  /**
   * Limit shown after the slash in the counter; it is also the LengthFilter cap whenever it is
   * positive.
   */
  private int max;
  private ViewGroup suggest_back;

  public SuggestView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.suggest_layout, this, true);

    title = findViewById(R.id.suggest_title);
    content = findViewById(R.id.edit_suggest);
    number = findViewById(R.id.txt_max_number);
    suggest_back = findViewById(R.id.suggest_back);

    // This must run after the lookups above, because setMax writes to number and content.
    setMax(500);

    content.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs for typing and for setContent alike; for example, "abc" with max 500 gives "3/500".
        String string = s.toString();
        if (TextUtils.isEmpty(string)) {
          number.setText("0/" + max);
        } else {
          number.setText(string.length() + "/" + max);
        }
      }
    });
  }

  public void setBackground(int id) {
    suggest_back.setBackgroundResource(id);
  }

  public void setTitle(String charSequence) {
    title.setText(charSequence);
  }

  public void setHint(String charSequence) {
    content.setHint(charSequence);
  }

  public void hideTitle() {
    title.setVisibility(GONE);
  }

  public void setMax(int max) {
    // A max of zero or below is stored and shown by later counter updates, but the counter text
    // and the current filter are left unchanged.
    this.max = max;
    if (max > 0) {
      number.setText("0/" + max);
      content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
  }

  public String getContent() {
    return content.getText().toString();
  }

  public void setContent(String content) {
    this.content.setText(content);
  }
}
