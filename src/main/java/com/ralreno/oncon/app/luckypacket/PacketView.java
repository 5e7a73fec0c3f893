/*
 * Builds the form for composing a lucky packet. A subclass inflates its own layout in initView and
 * then calls the init helpers to wire the money field, the memo, the submit label and an optional
 * receiver-count view. AmountInputFilter limits what can be typed as money. TotalAmountWatcher
 * recomputes the total on the submit label whenever the amount or the count text changes, and it
 * stores the count in receiverCount. On click, the submit handler reads the total back from that
 * label, checks it against receiverCount and receiveMode, fills a LuckyPacketInfo and hands it to
 * the helper.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ContactItem;
import unnamed.LuckyPacketHelper;
import unnamed.LuckyPacketInfo;

public abstract class PacketView extends LinearLayout {

    EditText moneyInput;//金额输入框

    EditText memoInput;//留言信息输入框

    TextView submitView;//底部发送按钮

    TextView memberCountView;//群人数显示

    LuckyPacketHelper sender;//红包功能助手

    ArrayList<ContactItem> selectedContacts;

    /**
     * Subclasses set packetKind and receiveMode in initView. packetKind chooses the personal or
     * group branch on submit; receiveMode chooses the validation branch, becomes couponType for
     * group packets, and when it is "2" makes the watcher multiply the amount by the count.
     */
    String packetKind;
    String receiveMode;
    /**
     * Holds the text of the receiver count with the unit removed once the watcher has run, or "1"
     * when there is no count view.
     */
    String receiverCount;

    /**
     * Copied into LuckyPacketInfo.toId on submit.
     */
    String sceneType;

    /**
     * Keyed by member id. On submit its keys become the receivers of an exclusive packet.
     */
    HashMap<String, ContactItem> selectedMemberMap = new HashMap<String, ContactItem>();

    public PacketView(Context context) {
        super(context);
        // The helper is created before initView so that subclass setup and its click listeners
        // find sender already set. Because initView runs inside this superclass constructor, any
        // subclass field it assigns must have no initializer, since an initializer would run
        // afterwards and overwrite the value.
        createSender();
        initView();
    }

    public PacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createSender();
        initView();
    }

    public PacketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createSender();
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PacketView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        createSender();
        initView();
    }

    /**
     * Runs before initView on every constructor path. Being protected lets a subclass supply a
     * different helper.
     */
    protected void createSender() {
        sender = new LuckyPacketHelper(getContext());
    }

    protected abstract void initView();

    /**
     * Must run after the layout is inflated, because findViewById searches this view's children.
     * setFilters replaces any filters declared in the layout.
     */
    protected void initMoneyInput() {
        moneyInput = (EditText) findViewById(R.id.money);
        InputFilter[] inputFilters = {new AmountInputFilter()};
        moneyInput.setFilters(inputFilters);
    }

    protected void initSubmitButton() {
        submitView = (TextView) findViewById(R.id.submit);

        // The label starts with an empty amount, and TotalAmountWatcher fills in the total later.
        submitView.setText(getResources().getString(R.string.luckypacket_delive, ""));
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is recovered by stripping the description and currency strings from
                // the label text. The submitted value is therefore whatever the watcher last wrote
                // into the label, not the raw money field.
                String amountString = submitView.getText().toString().replace(
                        getResources().getString(R.string.luckypacket_delive_desc),
                        "").replace(
                        getResources().getString(R.string.luckypacket_yuan),
                        "");
                // Random mode requires a non-empty, non-zero count and amount, and at least 0.01
                // per receiver. For example, 0.05 over 10 receivers gives 0.005 and is rejected,
                // while 0.10 over 10 passes. A failed Double.parseDouble lands in the catch block
                // and shows the set-money toast. The toasts cast the context to BaseActivity, so
                // this view must live in one.
                if (LuckyPacketInfo.RECEIVE_RANDOM.equals(receiveMode)) {
                    try {
                        if (TextUtils.isEmpty(receiverCount)) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person_num);
                            return;
                        }
                        double num = Double.parseDouble(receiverCount);
                        if (num == 0) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person_num);
                            return;
                        }
                        if (TextUtils.isEmpty(amountString)) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                        double amount = Double.parseDouble(amountString);
                        if (amount == 0) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                        if (amount / num < 0.01) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money_enough);
                            return;
                        }
                    } catch (Throwable e) {
                        ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                        return;
                    }
                } else {
                    // Every other mode applies the same empty and zero checks, using the "set
                    // person" message for the count, but with no per-receiver minimum.
                    try {
                        if (TextUtils.isEmpty(receiverCount)) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person);
                            return;
                        }
                        double num = Double.parseDouble(receiverCount);
                        if (num == 0) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_person);
                            return;
                        }
                        if (TextUtils.isEmpty(amountString)) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                        double amount = Double.parseDouble(amountString);
                        if (amount == 0) {
                            ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                            return;
                        }
                    } catch (Throwable e) {
                        ((BaseActivity) getContext()).toastToMessage(R.string.luckypacket_please_set_money);
                        return;
                    }
                }

                LuckyPacketInfo info = new LuckyPacketInfo();
                info.totalAmount = amountString;
                info.totalNum = receiverCount;
                info.amountType = receiveMode;
                info.toType = packetKind;
                info.toId = sceneType;
                info.wishing = memoInput.getText().toString();
                // A personal packet always gets couponType "2". A group packet reuses receiveMode
                // as couponType. Only an exclusive packet lists receivers, taken from the keys of
                // selectedMemberMap.
                if (LuckyPacketInfo.PACKET_PERSON.equals(packetKind)) {//个人红包
                    info.title = getResources().getString(R.string.luckypacket_person);
                    info.couponType = "2";
                } else {//群红包
                    if (LuckyPacketInfo.RECEIVE_SPECIAL.equals(info.amountType)) {//专属红包
                        info.title = getResources().getString(R.string.luckypacket_special);
                        info.receivers.addAll(selectedMemberMap.keySet());
                        info.couponType = receiveMode;
                    } else {//拼手气红包
                        info.title = getResources().getString(R.string.luckypacket_lucky);
                        info.couponType = receiveMode;
                    }
                }

                sender.openPacket(info);
            }
        });
    }

    protected void initMemoViews() {
        memoInput = (EditText) findViewById(R.id.memo);
        memberCountView = (TextView) findViewById(R.id.member_count_memo);
    }

    /**
     * One watcher listens to both the money field and the count view, so editing either one
     * recomputes the label. It needs moneyInput and submitView, so initMoneyInput and
     * initSubmitButton must run first. The seed value here is the count view's raw text; the unit
     * is only stripped once the watcher fires.
     */
    protected void bindCountView(TextView countView) {
        TotalAmountWatcher watcher = new TotalAmountWatcher(countView, moneyInput, submitView);
        moneyInput.addTextChangedListener(watcher);
        if (null != countView) {
            countView.addTextChangedListener(watcher);
            receiverCount = countView.getText().toString();
        } else {
            receiverCount = "1";
        }
    }

    /**
     * Needs initMemoViews to have run first, because memberCountView is looked up there.
     */
    public void setMemberCount(String memberCount) {
        memberCountView.setText(getResources().getString(R.string.luckypacket_members_count, memberCount));
    }

    /**
     * Allows only digits and a single dot, at most two decimals, no leading dot, only a dot after
     * a lone "0", and a value no larger than Integer.MAX_VALUE. Returning "" drops the inserted
     * text. Returning dest.subSequence(dstart, dend) puts back the text being replaced, which
     * cancels the edit.
     */
    class AmountInputFilter implements InputFilter {
        Pattern pattern = Pattern.compile("([0-9]|\\.)*");

        public AmountInputFilter() {

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String input = source.toString();
            String content = dest.toString();
            // A deletion arrives with an empty source, and returning "" lets it go through.
            if (TextUtils.isEmpty(input)) {
                return "";
            } else {
                Matcher matcher = pattern.matcher(source);
                if (content.contains(".")) {
                    if (!matcher.matches()) {
                        return "";
                    } else {
                        // The field already holds a dot, so a second one is refused.
                        if (input.contains(".")) {
                            return "";
                        }
                        int index = content.indexOf(".");
                        // For example, with "12.3" the dot is at index 2. Typing at the end gives
                        // dend 4, and 4 - 2 = 2 is accepted, giving "12.34". The next key gives
                        // dend 5, and 3 > 2 is rejected. Typing before the dot passes this test.
                        if (dend - index > 2) {//从小数点开始，小数点后两位之外，直接不允许输入
                            return dest.subSequence(dstart, dend);
                        }
                    }
                } else {
                    if (!matcher.matches()) {
                        return "";
                    } else {
                        if (".".equals(source.toString())
                                && TextUtils.isEmpty(content)) {//输入的第一个字符不能是.
                            return "";
                        }
                        if (!".".equals(source.toString())
                                && "0".equals(content)) {//开头的0后只能输入小数点
                            return "";
                        }
                    }
                }
                // The check parses the whole current text followed by the new input, whatever the
                // cursor position. Typing "5" anywhere in "12" is checked as 125.
                if (Double.parseDouble(content + input) > Integer.MAX_VALUE) {//数值不能超过Integer.MAX_VALUE
                    return dest.subSequence(dstart, dend);
                }
                // Returning null keeps the input as typed, replacing any selection.
                return null;
            }
        }
    }

    class TotalAmountWatcher implements TextWatcher {
        TextView countView;
        TextView amountView;
        TextView resultView;

        public TotalAmountWatcher(TextView countView, TextView amountView, TextView resultView) {
            this.countView = countView;
            this.amountView = amountView;
            this.resultView = resultView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The amount is parsed from the money field's text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String count;
            if (countView == null) {
                count = "1";
            } else {
                // The unit string is removed from the count text, so "3" plus the unit becomes
                // "3".
                count = countView.getText().toString().replace(
                        getResources().getString(R.string.luckypacket_receiver_count_unit),
                        "");
            }
            // Stored before any check, so the submit handler validates exactly what the count view
            // now shows.
            receiverCount = count;

            String amountString = amountView.getText().toString();
            // isDigitsOnly rejects counts such as "2.5" or "-1", and the label is reset to show no
            // amount.
            if (TextUtils.isEmpty(count)
                    || TextUtils.isEmpty(amountString)
                    || !TextUtils.isDigitsOnly(count)) {
                resultView.setText(getResources().getString(R.string.luckypacket_delive, ""));
            } else {
                try {
                    double number = Double.parseDouble(count);
                    double amount = Double.parseDouble(amountString);
                    double result;
                    // Mode "2" is a per-person amount. For example, count 3 and amount 5 give
                    // "15.00". In any other mode the amount is already the total.
                    if (receiveMode.equals("2")) {//单个金额乘以人数
                        result = number * amount;
                    } else {
                        result = amount;
                    }

                    // A dot in every locale, as the submit handler parses the label back.
                    DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    String resultString = format.format(result);
                    // A total that rounds to 0.00, such as 0.004, shows an empty amount instead.
                    if ("0.00".equals(resultString)) {
                        resultView.setText(getResources().getString(R.string.luckypacket_delive, ""));
                    } else {
                        resultView.setText(getResources().getString(R.string.luckypacket_delive,
                                resultString + getResources().getString(R.string.luckypacket_yuan)));
                    }

                } catch (Throwable e) {
                    // Any parse failure also shows an empty amount.
                    resultView.setText(getResources().getString(R.string.luckypacket_delive, ""));
                }
            }
        }
    }
}
