/*
 * Searches the app database while the user types and lists the matches. Every text change runs
 * search, which queries DBHelper by keyword. It then sets the tip text, the no-result picture and
 * the adapter data. Resuming focuses the search box and opens the soft keyboard after a short
 * delay.
 */
package com.norvania.bstong.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.bstong.R;
import com.norvania.bstong.adapter.SearchListAdapter;
import com.norvania.bstong.bean.Column;
import com.norvania.bstong.utils.DBHelper;

import java.util.List;

public class SearchActivity extends GestureFinishActivity {

    private EditText mSearchEditText;
    private TextView mTipTextView;
    private ImageView mNoResultView;
    private ListView mListView;
    private SearchListAdapter mResultListAdapter;
    private LayoutAnimationController mLayoutAnimationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    private void initView() {
        TextView titleTV = (TextView) findViewById(R.id.tv_title);
        titleTV.setText("搜索");

        mSearchEditText = (EditText) findViewById(R.id.search);
        mSearchEditText.addTextChangedListener(createTextWatcher());
        mTipTextView = (TextView) findViewById(R.id.search_tips);
        mNoResultView = (ImageView) findViewById(R.id.no_result_iv);

        mListView = (ListView) findViewById(R.id.search_result_list);
        mResultListAdapter = new SearchListAdapter();
        mListView.setAdapter(mResultListAdapter);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Rows fade in over 200 ms. With a delay of 1.0, each row starts only after the previous
        // one's full duration.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(200);
        mLayoutAnimationController = new LayoutAnimationController(alphaAnimation, 1.0f);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 500 ms so the window is ready before the box takes focus and the keyboard opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchEditText.requestFocus();
                showKeyboard(SearchActivity.this, mSearchEditText);
            }
        }, 500);
    }

    public void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 弹出软键盘
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queries on every keystroke, including deletions, so the list always matches the
                // current text.
                search(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void search(CharSequence s) {
        // Empty text clears the tip, the no-result picture and the list without querying.
        if (s.length() > 0) {
            List<Column> columns = DBHelper.getInstance().findDbByKeyWord(s.toString());
            // A null query result counts as zero matches and shows the no-result picture.
            int resultCount = columns == null ? 0 : columns.size();
            if (resultCount == 0) {
                mNoResultView.setVisibility(View.VISIBLE);
            } else {
                mNoResultView.setVisibility(View.INVISIBLE);
            }
            // The string resource is filled with the query and the count, for example "3项" for
            // three matches. Html.fromHtml renders any markup it contains.
            mTipTextView.setText(Html.fromHtml(getString(R.string.search_tip, s, resultCount + "项")));

            // Set before the new data arrives so the refreshed rows play the fade-in.
            mListView.setLayoutAnimation(mLayoutAnimationController);
            mResultListAdapter.setData(columns);
        } else {
            mTipTextView.setText("");
            mNoResultView.setVisibility(View.INVISIBLE);
            mResultListAdapter.setData(null);
        }
    }
}
