/*
 * Shows a tooltip's help text in a centered dialog 80% of the screen width with a transparent
 * window background, closing when the dismiss layout is tapped. The tooltip comes from the
 * constructor, is saved in onSaveInstanceState and is read back in onCreate, so it is in place
 * before onCreateView reads it. No result data is returned.
 */
package action.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.c2s.formlib.model.items.ToolTip;

import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

public class TooltipDialog extends BaseActionDialogFragment {

    private ToolTip toolTip;
    private final String bundleKey = "tooltip";
    private ImageView iconView;
    private TextView messageView;
    private LinearLayout dismissLayout;
    private ScrollView scrollView;

    public TooltipDialog(){
    }

    @SuppressLint("ValidFragment")
    public TooltipDialog(ToolTip toolTip){
        // Framework recreation uses the empty constructor, so toolTip then comes only from the
        // saved bundle.
        this.toolTip = toolTip;
        this.title = "Aide";
    }

    @Override
    protected Object buildResultData() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if( savedInstanceState != null ){
            toolTip = savedInstanceState.getParcelable(bundleKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assignation du layout principal
        final View main_container = inflater.inflate(LayoutRes.dialog_help, null);
        main_container.setContentDescription("formlib_dialog_help");
        // Assignation des vues
        messageView = (TextView) main_container.findViewById(ResourceIds.help_text);
        scrollView = (ScrollView) main_container.findViewById(ResourceIds.help_scroll);
        dismissLayout = (LinearLayout) main_container.findViewById(ResourceIds.help_layout);
        iconView = (ImageView) main_container.findViewById(ResourceIds.help_icon);
        iconView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Only type 1 shows its value as text; other types leave the message view as the layout
        // defines it.
        if( toolTip.type == 1 ){
            messageView.setText(toolTip.value);
            messageView.setVisibility(View.VISIBLE);
        }
        // Tapping the layout closes the dialog through dismiss.
        dismissLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
        return main_container;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(bundleKey, toolTip);
    }

    @Override
    public void onStart(){
        super.onStart();
        // safety check
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Width is 80% of the screen's pixel width, e.g. 1080 px gives 864 px after truncation
            // to int; height wraps the content.
            int mWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            dialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rendre le fond de la boîte de dialogue fenêtre transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
