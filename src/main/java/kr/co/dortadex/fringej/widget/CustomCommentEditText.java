/*
 * An EditText that shows chosen entries as image "chips". Each chip is its text drawn into a
 * bitmap by an inflated TextView and laid over those characters with an ImageSpan. addTextView
 * inserts a chip at the selection and records its Comment in selectedUsers. The TextWatcher
 * compares the text before and after each edit, and when the text shrinks outside the widget's own
 * rewrites it removes the deleted substring's key from that map. addOrCheckSpannable turns the
 * typed run after the last chip or comma into a chip, and updateFromHashMap writes the recorded
 * user ids as a '#'-delimited list.
 */
package kr.co.dortadex.fringej.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.Comment;
import kr.co.dortadex.fringej.util.Utils;

public class CustomCommentEditText extends EditText {





    /**
     * Returns the live map rather than a copy, so a caller's changes alter what updateFromHashMap
     * writes.
     */
    public HashMap<String, Comment> getSelectedUsers() {
        return selectedUsers;
    }







    /**
     * Only the map is emptied; chips already in the text stay on screen but are no longer
     * serialised.
     */
    public void selectPushListClear() {
        selectedUsers.clear();
    }




    /**
     * Result is "#id,id,...#" built from each Comment's user_id, in the HashMap's iteration order,
     * or an empty buffer when nothing is selected; for example ids 7 and 9 give "#7,9#" or
     * "#9,7#".
     */
    public StringBuffer updateFromHashMap() { //string buffer 문자열 반환
        int count = 0;
        // The loop reads a snapshot of the map rather than the map itself.
        Map<String, Comment> selectedContactClone = (HashMap<String, Comment>) selectedUsers.clone();

        StringBuffer sb = new StringBuffer();

        if (selectedUsers.size() != 0) {
            sb.append("#");
            for (Map.Entry<String, Comment> mapEntry : selectedContactClone.entrySet()) {
                Comment comment = mapEntry.getValue();

                // count only grows after writing an id with a trailing comma, so the entry seen
                // when count equals size-1 is the last one and gets no comma; with three entries
                // count goes 0, 1, 2 and the third matches 3-1.
                if (selectedContactClone.size() - 1 == count) { //삽입할때마다 count로 카운드해서 , 뗌
                    sb.append(String.format("%s", comment.user_id));
                } else {
                    sb.append(String.format("%s,", comment.user_id));
                    count++;
                }

            }
            sb.append("#");

            return sb;
        }

        return sb;
    }




    /**
     * Keys are chip texts with every '@' removed, which is also how deletions look them up; values
     * supply user_id for serialisation.
     */
    private HashMap<String, Comment> selectedUsers;
    private Context context;
    public boolean isCharaterAdded = true;

    /**
     * When true, onTextChanged reads the last character of the text instead of the one before the
     * cursor; resetFlags clears it.
     */
    public boolean isContactAddedFromDb = false;
    /**
     * While true, the watcher skips both its addition check and its deletion handling, so the
     * widget's own setText calls do not touch the map.
     */
    public boolean isTextAdditionInProgress = false;
    /**
     * When true, addOrCheckSpannable only turns input into a chip if PhoneNumberUtils accepts it
     * as a global phone number; resetFlags sets it back to true.
     */
    public boolean checkValidation = true;
    private LayoutInflater layoutInflater;


    /**
     * Set by deleteString so that afterTextChanged does not remove map entries a second time for
     * the same deletion.
     */
    public boolean isTextDeletedFromTouch = false;


    /**
     * beforeChangeIndex, changeCount and changeString are captured in beforeTextChanged, and
     * afterChangeIndex is derived from them in afterTextChanged.
     */
    private int beforeChangeIndex = 0;
    private int afterChangeIndex = 0;
    private int changeCount = 0;
    /**
     * Length of the text after the last onTextChanged, compared with the new length to tell an
     * addition from a deletion.
     */
    private int stringLength = 0;

    private String changeString = "";

    /**
     * Keeps the length before each edit so onTextChanged can tell additions from deletions, and
     * records the changed range so afterTextChanged can find the deleted substring.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {  // EditText에 문자 입력 중,

            String addedString = s.toString(); // 입력중인 문자열 저장

            // stringlength(입력하기 전의 길이) < addedStiring.length (입력 후의 길이)
            // char가 추가 된 것.

            if (!isTextAdditionInProgress
                    && stringLength < addedString.length()) {
                if (!TextUtils.isEmpty(addedString.trim())) {

                    String ch;

                    int index;
                    if (isContactAddedFromDb) {
                        index = addedString.length();
                    } else {
                        // getSelectionEnd is the position just after the character that was typed.
                        index = getSelectionEnd(); // 커서위치의 인덱스
                    }

                    // Clamped so charAt(index - 1) never reads position -1 when the cursor sits at
                    // 0.
                    if (index < 1)
                        index = 1;

                    ch = Character.toString(addedString.charAt(index - 1)); // index에 방금 입력한 char가 있기 때문에 getCharAt(index-1)
                    // 방금입력한 char참조

                }
            }

            // Stored on every call, including deletions, so the next comparison uses the current
            // length.
            stringLength = addedString.length();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) { // 변경 전, 커서 위치를 변수에 저장한다.
            beforeChangeIndex = start; // 변경 시작 위치
            changeCount = count; // 변경되는 문자 수
            changeString = s.toString(); // 변경전 Edittext 문자열

        }

        @Override
        public void afterTextChanged(Editable s) { // 변경 후. 커서 위치를 저장하고, 삭제된 문자열을 해시맵에서 제거한다.

            // Example: deleting a selected "abc" at 4..7 reports start 4 and count 3, so
            // afterChangeIndex is 7 and the old text 4..7 is the deleted part.
            afterChangeIndex = beforeChangeIndex + changeCount; // 변경 끝 위치

            if (!isTextDeletedFromTouch && s.toString().length() < changeString.length() && //iStextDeletedTouch를 통해, backspace로 삭제하는지 아닌지 식별
                    !isTextAdditionInProgress) {


                String deletedSubString = "";
                // If the range does not fit the old text, the exception leaves deletedSubString
                // empty and the map is left unchanged.
                try {
                    // Uses the range reported by beforeTextChanged, so forward deletes and
                    // selection deletes are found as well.
                    deletedSubString = changeString.substring(beforeChangeIndex, afterChangeIndex);
                } catch (Exception e) {
                }
                // Whitespace-only deletions such as a removed separator never touch the map, and a
                // key is only removed when the deleted text matches it exactly apart from '@'.
                if (!TextUtils.isEmpty(deletedSubString.trim()))
                    deleteFromHashMap(deletedSubString); //해시맵에서 제거



            }

        }

    };


    /**
     * All three constructors call init, which creates the map and attaches the watcher.
     */
    public CustomCommentEditText(Context context, AttributeSet attrs,
                                 int defStyle) {

        super(context, attrs, defStyle);
        init(context);
    }


    public CustomCommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public CustomCommentEditText(Context context) {
        super(context);
        init(context);
    }


    public void init(Context c) {
        selectedUsers = new HashMap<String, Comment>();
        this.context = c;
        layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The watcher is added last, after the map it writes to exists.
        addTextChangedListener(textWatcher);

    }


    /**
     * With s null, it checks the current text at the cursor and only re-sets the text if needed;
     * with s given, start is one past the end of the typed token, so index = start - 1 marks its
     * end. The token starts at the end of the last chip, or at the last comma before index when
     * there is no chip.
     */
    public void addOrCheckSpannable(CharSequence s, int start) {



        boolean checkSpannable = false;

        int index;
        int index2;
        int i;

        String overallString;

        if (s == null) {
            checkSpannable = true;
            s = this.getText();
            index = this.getSelectionEnd();

            // Clamped to 1 so the backward comma scan starts at 0 or later.
            if (index < 1)
                index = 1;
            overallString = this.getText().toString();
            if (TextUtils.isEmpty(overallString.trim())) {
                return;
            }

        } else {
            overallString = s.toString();
            index = start - 1;


        }

        index2 = 0; // 커서 앞에 있는 마지막 ',' 의 위치


        // If no comma is found, index2 stays 0 and the token is taken from the start of the text.
        for (i = index - 1; i >= 0; --i) {

            if (Character.valueOf(overallString.charAt(i)) == ',') {
                index2 = i;
                break;
            }
        }

        int spanEnd;
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);


        // 커서가 끝에 있을 때랑 중간에 있을 떄
        int cursorCurrentPoint = this.getSelectionEnd();
        Log.i("cursorCurrentPoint", String.valueOf(cursorCurrentPoint));
        Log.i("overallStringlength", String.valueOf(overallString.length()));
        boolean add = false;
        // With the cursor inside the text, only chips before the last comma are searched, so chips
        // after the token being edited are ignored.
        if (cursorCurrentPoint < overallString.length()) {
            add = true;
        } else {
            add = false;
        }


        ClickableSpan[] spans = ssb.getSpans(0, add ? index2 : ssb.length(),
                ClickableSpan.class);


        Log.i("spansLength", String.valueOf(spans.length));
        boolean typeInit = false;
        if (spans.length > 0) {
            ClickableSpan span = spans[spans.length - 1];
            spanEnd = ssb.getSpanEnd(span);

            ClickableSpan span2 = spans[0];  //맨 처음에 있는 span
            Log.i("FirstItemSpanEnd", String.valueOf(ssb.getSpanEnd(span2)));
            Log.i("SpanEnd", String.valueOf(spanEnd));

            int max = 0;

            // Uses the largest span end rather than relying on the order of the returned array.
            for (int j = 0; j < spans.length; j++) {
                ClickableSpan tmpSpan = spans[j];
                int end = ssb.getSpanEnd(tmpSpan);
                if (max < end)
                    max = end;
            }

            spanEnd = max;

            if (spanEnd < overallString.length()) {

                // A comma already after the last chip is skipped; otherwise one is inserted into
                // ssb and index shifts by one.
                if (Character.valueOf(overallString.charAt(spanEnd)) == ',') {
                    ++spanEnd;
                } else { // span 뒤에 ',' 가 없으면 삽입
                    ssb.insert(spanEnd, ",");
                    ++spanEnd;
                    ++index;
                    // overallString still lacks the inserted comma, so typeInit makes the later
                    // range and substring calls subtract one from both ends.
                    typeInit = true;
                }

            }
        } else { // 처음 입력
            // With no chips yet, the token starts at the comma found above or at 0.
            spanEnd = index2;

        }

        // Example: start 0 gives index -1, and nothing is changed.
        if (index > -1 && spanEnd > -1) {
            if (checkSpannable) { // s 가 null 인 경우: 기존 span 확인

                ClickableSpan[] clickableSpan = typeInit ? ssb.getSpans(
                        spanEnd - 1, index - 1, ClickableSpan.class) : ssb
                        .getSpans(spanEnd, index, ClickableSpan.class);

                // Text is only re-set when no chip already covers the token and the token is not
                // empty.
                if (clickableSpan.length <= 0) {
                    if (index > spanEnd)

                        setText(ssb);
                }

            } else { // s 가 주어진 경우: 입력 문자열을 span 으로 변환
                // Example: spanEnd 3 and index 6 give |3-1-6| = 4 and the token is processed;
                // spanEnd 3 and index 3 give 1 and it is left alone.
                if (Math.abs(spanEnd - 1 - index) > 1) {

                    String userInputString = typeInit ? overallString
                            .substring(spanEnd - 1, index - 1) : overallString
                            .substring(spanEnd, index);

                    if ((userInputString).trim().length() == 0) {
                        // A blank token is removed together with the character at index.
                        ssb.replace(spanEnd, index + 1, "");
                        setText(ssb);
                    } else {



                        if (checkValidation) {
                            // 전화번호인 경우만 span 처리


                            if (PhoneNumberUtils.isGlobalPhoneNumber(userInputString)) {

                                BitmapDrawable bmpDrawable = getBitmapFromText(userInputString);

                                bmpDrawable.setBounds(0, 0,
                                        bmpDrawable.getIntrinsicWidth(),
                                        bmpDrawable.getIntrinsicHeight());

                                // The ImageSpan only covers spanEnd..index, so the token's
                                // characters remain in the text underneath the chip image.
                                ssb.setSpan(new ImageSpan(bmpDrawable),

                                        spanEnd
                                        , index,


                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                );

                                setMovementMethod(LinkMovementMethod.getInstance());
                                setText(ssb);
                            } else {
                                /* 전화번호가 아닌 경우 */



                                ssb.replace(spanEnd, index + 1, "");
                                setText(ssb);
                            }

                        } else {



                            // With validation off, any non-blank token becomes a chip.
                            BitmapDrawable bmpDrawable = getBitmapFromText(userInputString);

                            bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(),
                                    bmpDrawable.getIntrinsicHeight());

                            ssb.setSpan(new ImageSpan(bmpDrawable), spanEnd, index,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setMovementMethod(LinkMovementMethod.getInstance());
                            setText(ssb);


                        }
                    }
                }

                // The cursor goes to the end after every rewrite, even when the token was left
                // unchanged.
                this.setSelection(this.getText().toString().length());


                // Flags are cleared 50 ms later through the current thread's Looper, not inline,
                // so they stay set for the rest of the current event handling.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        resetFlags(); // 플래그 설정
                    }

                }, 50);

            }
        }
    }

    /**
     * A single space or a null Comment is inserted as a chip without being recorded, and recorded
     * keys have '@' removed.
     */
    public void addTextView(String s, Comment obj) {
        int[] selection = getSelectionStartAndEnd();
        int start = selection[0]; //selection 갖고와서 배열에 저장
        int end = selection[1];
        BitmapDrawable bitmapDrawable = getBitmapFromText(s);
        final SpannableStringBuilder spannableStringBuilder = addSpanText(s,

                bitmapDrawable);
        if (!s.equals(" ") && obj != null) {
            if (s.contains("@")) {
                s = s.replace("@", "");
            }
            selectedUsers.put(s, obj); // 해시맵에 추가

        }

        // min and max handle a selection made backwards, where start is past end.
        getText().replace(Math.min(start, end), Math.max(start, end) // 입력 후 커서 위치에서 선택영역 안의 text들을 replace
                , spannableStringBuilder, 0, spannableStringBuilder.length());

    }


    public SpannableStringBuilder addSpanText(String ss, BitmapDrawable bd) {

        bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
        SpannableStringBuilder builder = new SpannableStringBuilder(); // SpannableStringBuilder 변환
        builder.append(ss);
        // For a new builder the span runs from 0 to the end, so the image covers the whole string;
        // bounds use the bitmap's intrinsic size.
        builder.setSpan(new ImageSpan(bd), builder.length() - ss.length(),
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }




    /**
     * Removes the selection and, when one exists, the character after it, and drops the
     * selection's text from the map. Both flags are set so the watcher ignores the setText it
     * causes.
     */
    private void deleteString() {

        int[] selection = getSelectionStartAndEnd(); //커서 정보 저장.
        int start = selection[0];
        int end = selection[1];

        isTextDeletedFromTouch = true;
        isTextAdditionInProgress = true;

        SpannableStringBuilder sb = new SpannableStringBuilder(getText());

        String delSubString = sb.subSequence(Math.min(start, end),
                Math.max(start, end)).toString();

        deleteFromHashMap(delSubString);

        boolean endIndexCheck = false;
        // Probe: subSequence throws when end + 1 is past the text; example "ab," with selection
        // 0..2 allows end 3, so the comma goes too.
        try {
            sb.subSequence(Math.min(start, end + 1), Math.max(start, end + 1))
                    .toString();
            endIndexCheck = true;
        } catch (Exception e) {
            endIndexCheck = false;
        }

        end = endIndexCheck ? end + 1 : end;
        sb.replace(Math.min(start, end), Math.max(start, end), ""); // spannable에 제거 적용
        setText(sb); // edittext 에 제거 적용


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isTextAdditionInProgress = false;
                // stringLength is resynced so the next onTextChanged compares against the length
                // after the deletion.
                stringLength = getText().toString().length(); // getText.tostring.length() : 출력된 문자열.문자열의 길이
                isTextDeletedFromTouch = false;
                setMovementMethod(LinkMovementMethod.getInstance());


            }

        }, 50);
    }




    /**
     * A single space is drawn with a plain TextView; any other text uses the chips_edittext
     * layout.
     */
    private BitmapDrawable getBitmapFromText(String s)

    {
        BitmapDrawable bitmapDrawable = null;



        if (s.equals(" ")) {
            TextView tv1 = new TextView(context);
            float a = tv1.getTextSize();
            tv1.setTextSize(a);
            tv1.setText(s);
            bitmapDrawable = (BitmapDrawable) extractBitmapFromTextView(tv1);
        } else {
            TextView tv = (TextView) layoutInflater.inflate(R.layout.chips_edittext, null);
            float a = tv.getTextSize();
            tv.setTextSize(a);
            tv.setText(s);


            bitmapDrawable = (BitmapDrawable) extractBitmapFromTextView(tv);
        }

        return bitmapDrawable;
    }

    /**
     * isTextDeletedFromTouch is not reset here; deleteString clears it itself.
     */
    public void resetFlags() { // 모든 플래그를 초기화되어 모든 작업이 끝남을 알린다.

        isContactAddedFromDb = false;
        isTextAdditionInProgress = false;
        checkValidation = true;

    }

    /**
     * The selection text is only logged; the key removed is s with '@' stripped, and a missing key
     * leaves the map unchanged.
     */
    private void deleteFromHashMap(String s)

    {

        int[] selection = getSelectionStartAndEnd();
        int start = selection[0];
        int end = selection[1];
        SpannableStringBuilder sb = new SpannableStringBuilder(getText());
        String delSubString = sb.subSequence(Math.min(start, end),
                Math.max(start, end)).toString();
        Utils.Log("deletedSubString = " + delSubString);
        String encodedString = s;

        if (encodedString.contains("@"))
            encodedString = encodedString.replace("@", "");

        selectedUsers.remove(encodedString);

    }



    /**
     * A missing selection reports -1, which is clamped to 0 at both ends.
     */
    private int[] getSelectionStartAndEnd()

    {
        int[] locations = new int[2];

        locations[0] = getSelectionStart() < 0 ? 0 : getSelectionStart(); // 입력한 인덱스
        locations[1] = getSelectionEnd() >= 0 ? getSelectionEnd() : 0; // 입력한 인덱스 +1
        return locations;
    }

    /**
     * Measures the view unconstrained so it takes its natural size, lays it out at that size, and
     * returns a mutable ARGB_8888 copy of its drawing cache as a BitmapDrawable; callers cast the
     * Object result.
     */
    public static Object extractBitmapFromTextView(View v) {// 뷰를 비트맵으로 변환

        // Create a Bitmap with the
        // compatible configuration
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, widthSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);

        // Gererate a new Bitmap with
        // the 32 bit ARGB_888 configuration
        v.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = v.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        v.destroyDrawingCache();

        // Use Bitmap data to create a
        // BitmapDrawable
        BitmapDrawable bmpDrawable = new BitmapDrawable(viewBmp);

        return bmpDrawable;
    }



    /**
     * Drops the last character of what CommaTokenizer returns; for "abc" that is "abc, " cut to
     * "abc,".
     */
    public class CustomCommaTokenizer extends MultiAutoCompleteTextView.CommaTokenizer {
        @Override
        public CharSequence terminateToken(CharSequence text) {
            CharSequence sequence = super.terminateToken(text);
            return sequence.subSequence(0, sequence.length() - 1);
        }
    }
}
