/*
 * Builds a browser address bar from an inflated layout: a title shown while idle, an edit field
 * shown while focused, a favicon, a done button, reload and more buttons, and a reader-mode strip.
 * Focus changes swap the title and the edit field by alpha, and both the done button and the
 * keyboard's done or go action classify the trimmed text as a URL to open or a keyword to search,
 * reporting it through OnEditorActionGo. mUrl holds the last known address and is shared by
 * setUrl, the focus handler and both submit paths. A rounded background, sized in onSizeChanged,
 * is drawn behind the input area.
 */
package com.base.views.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.svg.SvgUtils;
import com.belnenex.browser.R;

public class InputBar extends FrameLayout {

  TextView tvTitle;
  EditText editText;
  ImageView ivFavicon;
  TextView readerTitle;
  View btnReload;
  View btnMore;
  View readerBody;
  ImageView ivDone;
  ImageView ivRefresh;

  String mUrl;
  String mWebTitle;

  PictureDrawable mDefFavIcon;

  public InputBar(Context context) {
    super(context);
    init(context);
  }

  public InputBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public InputBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Background shape, recomputed on every size change and drawn in dispatchDraw.
   */
  RectF roundRect = new RectF();
  Paint paint = new Paint();

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    int paddingLeft = 0;
    int paddingTop = getPaddingTop();
    // Insets in dp are 15 on the left, 6 top and bottom, 48 on the right. At density 3 with w=1080
    // and h=168 the rect spans 45 to 936 horizontally and paddingTop+18 to 150 vertically.
    int left = paddingLeft
        + dip2px(getContext(), 15);
    int top = paddingTop
        + dip2px(getContext(), 6);
    int right = paddingLeft
        + w
        - dip2px(getContext(), 48);
    int bottom = h
        - dip2px(getContext(), 6);

    roundRect.set(left, top, right, bottom);
  }

  @Override protected void dispatchDraw(Canvas canvas) {

    // The background is drawn only while the input body is visible, and before super so the
    // children paint over it.
    if (getInputBody().getVisibility() == VISIBLE) {
      paint.setColor(Color.WHITE);
      // A white rectangle fills the corners first, then a light gray pill with a radius of half
      // the height is drawn over it.
      canvas.drawRect(roundRect, paint);

      paint.setColor(0xFFF6F6F6);
      canvas.drawRoundRect(roundRect, roundRect.height() / 2, roundRect.height() / 2, paint);
    }
    super.dispatchDraw(canvas);
  }

  void init(Context context) {
    // Attaches the layout to this view, so the findViewById calls below search its inflated
    // children.
    LayoutInflater.from(context).inflate(R.layout.input_bar_layout, this, true);
    ivFavicon = (ImageView) findViewById(R.id.webIcon);
    editText = (EditText) findViewById(R.id.url_input);
    tvTitle = (TextView) findViewById(R.id.tv_title);
    btnReload = findViewById(R.id.btn_refresh);
    btnMore = findViewById(R.id.btn_more);
    ivDone = (ImageView) findViewById(R.id.iv_done);
    ivRefresh = (ImageView) findViewById(R.id.btnRefresh);
    editText.setOnFocusChangeListener(editFocusChangeListener);
    editText.setOnEditorActionListener(editorActionListener);
    paint.setAntiAlias(true);
    int iconSize = dip2px(context, 18);
    // The default favicon is kept so setWebIcon can restore it when no bitmap is usable.
    mDefFavIcon =
        SvgUtils.getSvgDrawable(context, R.raw.icon_web_page, 0, 0, iconSize, iconSize);
    SvgUtils.setImageSvgDrawable(ivFavicon, mDefFavIcon);

    SvgUtils.setImageSvgDrawable(context,(ImageView) findViewById(R.id.btnRefresh),R.raw.icon_overload,0, 0, iconSize, iconSize);
    SvgUtils.setImageSvgDrawable(context,(ImageView) findViewById(R.id.ic_more),R.raw.icon_more_nav,0, 0, iconSize, iconSize);

    readerBody = findViewById(R.id.reader_body);
    readerTitle = (TextView) findViewById(R.id.reader_title);

    ivDone.setOnClickListener(new OnClickListener(){

      @Override
      public void onClick(View v) {
        String input;
        if (TextUtils.isEmpty(editText.getText())) {
          input = "";
        } else {
          input = editText.getText().toString().trim();
        }

        // Empty or whitespace-only text is ignored and the keyboard stays up.
        if (!TextUtils.isEmpty(input)) {
          mUrl = input;

          // Text with an http or https prefix, or matching Patterns.WEB_URL, is opened as an
          // address; anything else goes to search.
          if (input.startsWith("http://") ||
                  input.startsWith("https://") ||
                  Patterns.WEB_URL.matcher(input).matches()) {

            if (!input.startsWith("http://") && !input.startsWith("https://")) {
              input = "http://" + input;
            }

            if (InputBar.this.onEditorActionGo != null) {
              onEditorActionGo.onActionGo(input);
              }
            } else {
              if (InputBar.this.onEditorActionGo != null) {
                onEditorActionGo.onActionSearch(input);
              }
            }

            hideSoftInput();
          }
        }

    });

  }


  public void setReaderState(boolean reader) {
    if (reader) {
      readerBody.setVisibility(View.VISIBLE);
    } else {
      readerBody.setVisibility(GONE);
    }
  }

  public EditText getEditText() {
    return editText;
  }

  public View getInputBody() {
    return findViewById(R.id.input_body);
  }

  public View getBtnDone() {
    return ivDone;
  }


  public CharSequence getInputText() {
    return editText.getText();
  }

  /**
   * One-shot watcher: it selects the whole text after the next change and then unregisters itself.
   */
  FocusedTextWatcher focusedTextWatcher = new FocusedTextWatcher();

  private class FocusedTextWatcher implements TextWatcher {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
      editText.selectAll();
      editText.removeTextChangedListener(this);
    }
  }

  OnFocusChangeListener editFocusChangeListener = new OnFocusChangeListener() {
    @Override public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {

        // When focus arrives and the field does not show mUrl, the watcher is registered before
        // setText so that the change it causes selects the restored address for easy replacement.
        if (!TextUtils.isEmpty(mUrl) && !mUrl.equals(editText.getText().toString())) {
          editText.addTextChangedListener(focusedTextWatcher);
          editText.setText(mUrl);
        }
        // Focused state shows the field and the done button and hides the title; losing focus
        // reverses all three.
        editText.setAlpha(1);
        ivDone.setVisibility(VISIBLE);
        tvTitle.setAlpha(0);
      } else {

        editText.setAlpha(0);
        ivDone.setVisibility(INVISIBLE);
        tvTitle.setAlpha(1);
      }
    }
  };

  TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      String input;
      if (TextUtils.isEmpty(editText.getText())) {
        input = "";
      } else {
        input = editText.getText().toString().trim();
      }

      if (!TextUtils.isEmpty(input)) {
        // mUrl is updated before the action check, so even IME actions other than done and go
        // store the typed text.
        mUrl = input;

        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
          if (input.startsWith("http://") ||
              input.startsWith("https://") ||
              Patterns.WEB_URL.matcher(input).matches()) {

            if (!input.startsWith("http://") && !input.startsWith("https://")) {
              input = "http://" + input;
            }

            if (onEditorActionGo != null) {
              onEditorActionGo.onActionGo(input);
            }
          } else {
            if (onEditorActionGo != null) {
              onEditorActionGo.onActionSearch(input);
            }
          }

          hideSoftInput();

          // Returns false on every path, leaving the event unconsumed so the editor's default
          // handling still runs.
          return false;
        }
      }

      return false;
    }
  };

  public String getUrl() {
    return mUrl;
  }

  public void setUrl(String url) {
    // Null or unchanged addresses are ignored, so the field is not rewritten with the same text.
    if (url != null && !url.equals(mUrl)) {
      mUrl = url;
      editText.setText(url);
    }
  }

  public void setWebTitle(String title) {
    // The title goes to both the idle title view and the reader-mode title.
    if (title != null && !title.equals(mWebTitle)) {
      mWebTitle = title;
      tvTitle.setText(title);
      readerTitle.setText(title);
    }
  }

  public String getWebTitle(){
    return mWebTitle;
  }

  public void setWebIcon(Bitmap bitmap) {

    // Null or recycled bitmaps fall back to the default SVG favicon.
    if (bitmap != null && !bitmap.isRecycled()) {
      ivFavicon.setImageBitmap(bitmap);
    } else {
      SvgUtils.setImageSvgDrawable(ivFavicon, mDefFavIcon);
    }
  }


  /**
   * Receivers of submitted text: onActionGo gets an address that starts with a scheme,
   * onActionSearch gets the trimmed keyword.
   */
  public static interface OnEditorActionGo {
    void onActionGo(String url);      //打开网址

    void onActionSearch(String keyword);      //搜索模式
  }

  OnEditorActionGo onEditorActionGo;

  public void setOnEditorActionGo(OnEditorActionGo onEditorActionGo) {
    this.onEditorActionGo = onEditorActionGo;
  }

  public void setOnRefreshClick(OnClickListener click) {
    btnReload.setOnClickListener(click);
  }

  public void setOnMoreClick(OnClickListener click) {
    btnMore.setOnClickListener(click);
  }
  public void setOnReaderFontClick(OnClickListener click) {
    findViewById(R.id.reader_font).setOnClickListener(click);
  }

  public boolean handleKeyEvent(int keyCode, KeyEvent event) {
    // Back is consumed only while the edit field has focus; dropping focus brings the title view
    // back.
    if (keyCode == KeyEvent.KEYCODE_BACK && editText.hasFocus()) {
      clearFocus();
      return true;
    }
    return false;
  }

  public boolean onBackPerssed() {
    if (editText.hasFocus()) {
      clearFocus();
      return true;
    }
    return false;
  }

  // 隐藏键盘
  void hideSoftInput() {
    InputMethodManager imm =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm == null) return;
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  /**
   * Only drops focus from the edit field and does not call super; the focus listener then switches
   * to the idle state.
   */
  @Override public void clearFocus() {
    if (editText.hasFocus()) {
      editText.clearFocus();
    }
  }

  int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }
}
