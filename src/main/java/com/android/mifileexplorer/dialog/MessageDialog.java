/*
 * Shows a titled message, optionally followed by a clickable item list, in a BaseDialog. Text from
 * the first newline on is styled as secondary: a skin colour, the Dimens.pixelSizeH size and
 * normal alignment. setItems fills the list and stores an ItemClickCallback, which onItemClick
 * calls before closing. A static flag shared by all instances keeps a second one from showing
 * until dismiss clears it.
 */
package com.android.mifileexplorer.dialog;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.mifileexplorer.R;
import com.android.mifileexplorer.a.SimpleItemAdapter;
import com.android.mifileexplorer.fileops.Dimens;
import com.android.mifileexplorer.fileops.SkinResources;
import com.android.miwidgets.MiListView;

public class MessageDialog extends BaseDialog implements AdapterView.OnItemClickListener
{
  private static boolean shown;
  private ItemClickCallback callback;
  
  public MessageDialog(Context context, String headerStr, String message)
  {
    super(context, true);
    setContentView(R.layout.dialog_alert);
    setTitleWithIcon(headerStr, 0);
    
    TextView txtMsg = (TextView)findViewById(R.id.txt_msg);
    // An empty or null message hides the text view rather than leaving a blank line.
    if (!TextUtils.isEmpty(message))
    {
      int secondaryColor = SkinResources.getColorProperty("dialog_secondary_text");
      int secondaryStart = message.indexOf("\n");
      
      if (secondaryStart >= 0)
      {
        // A leading newline is dropped, so the span then starts at 0 and the whole text is
        // secondary; for example "\nDetails" becomes "Details", all styled. For "Title\nMore" the
        // spans cover index 5 to 10, the newline and "More".
        if (secondaryStart == 0)
          message = message.substring(1);
        
        SpannableStringBuilder sz = new SpannableStringBuilder(message);
        sz.setSpan(new ForegroundColorSpan(secondaryColor), secondaryStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sz.setSpan(new AbsoluteSizeSpan(Dimens.pixelSizeH), secondaryStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sz.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), secondaryStart, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        txtMsg.setText(sz);
      }
      else
        txtMsg.setText(message);
    }
    else
      txtMsg.setVisibility(View.GONE);
  }
  
  public BaseDialog setItems(Object[] items, ItemClickCallback callback)
  {
    return setItems(items, callback, null, 0, 0);
  }
  
  public BaseDialog setItems(Object[] items, ItemClickCallback callback, View.OnClickListener listener, int viewRes, int depth)
  {
    // An empty array leaves the list hidden and the callback unset, so the dialog stays
    // message-only.
    if (items.length > 0)
    {
      MiListView lv = (MiListView)findViewById(R.id.list);
      lv.setDivider(SkinResources.loadDrawable(R.drawable.dialog_list_divider, true));
      lv.setVisibility(View.VISIBLE);
      
      lv.setOnItemClickListener(this);
      
      SimpleItemAdapter adapter = new SimpleItemAdapter(getContext(), items, 0);
      
      // The action listener, view resource and depth reach the adapter only when a listener is
      // given; the two-argument overload passes none.
      if (listener != null)
        adapter.setActionListener(listener, viewRes, depth);
      
      lv.setAdapter(adapter);
      lv.enableWrapContent();
      
      this.callback = callback;
    }
    
    return this;
  }
  
  @Override
  public void dismiss()
  {
    shown = false;
    super.dismiss();
  }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // The ok button is passed as the view along with the clicked position; the dialog closes
    // whether or not a callback was set.
    if (this.callback != null)
      this.callback.onItemClick(okButton, position);
    
    dismiss();
  }
  
  @Override
  public void show()
  {
    if (!shown)
    {
      shown = true;
      super.show();
    }
  }
}
