/*
 * Stand-in for the materialhelptutorial library's tutorial screen, which no registry here serves:
 * it shows the "tutorial_items" one page at a time and returns RESULT_OK when the user finishes.
 */
package za.co.riggaroo.materialhelptutorial.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.riggaroo.materialhelptutorial.TutorialItem;

public class MaterialTutorialActivity extends Activity {

    private static final String PAGE = "page";

    private ArrayList<TutorialItem> items;
    private int page;
    private LinearLayout layout;
    private ImageView image;
    private TextView title;
    private TextView content;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = getIntent().getParcelableArrayListExtra("tutorial_items");
        page = savedInstanceState != null ? savedInstanceState.getInt(PAGE) : 0;
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        image = new ImageView(this);
        title = new TextView(this);
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        content = new TextView(this);
        content.setTextColor(Color.WHITE);
        next = new Button(this);
        next.setOnClickListener(v -> {
            if (page < items.size() - 1) {
                page++;
                showPage();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(image);
        layout.addView(title);
        layout.addView(content);
        layout.addView(next);
        setContentView(layout);
        showPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE, page);
    }

    private void showPage() {
        TutorialItem item = items.get(page);
        layout.setBackgroundColor(getResources().getColor(item.getBackgroundColor()));
        image.setImageResource(item.getDrawable());
        title.setText(item.getTitle());
        content.setText(item.getContent());
        next.setText(page < items.size() - 1 ? "Next" : "Done");
    }
}
