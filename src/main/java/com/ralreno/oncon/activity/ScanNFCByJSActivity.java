/*
 * Scans an NFC tag, has the card library identify its chip, and returns the result to GetNFC
 * before closing the screen. Tags arrive two ways, both ending in cardListener: reader mode stores
 * the tag and posts to a Handler, and foreground dispatch delivers it through onNewIntent. Only
 * NTAG 213/215/216 chips are read: the callback fills mainData, then a worker thread copies user
 * pages into tagInfo as Base64. Every other chip callback except onNfcUnsupported finishes at once
 * with a "not supported" toast. The busy and cardType fields guard against repeat callbacks, and
 * finishWithResult moves its UI work onto the main thread because the worker thread also calls it.
 */
package com.ralreno.oncon.activity;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.core.util.js.GetNFC;
import com.ralreno.oncon.R;

import java.io.IOException;

import unnamed.AppConstants;
import unnamed.ByteUtils2;
import unnamed.CardListener;
import unnamed.ClassicEV1Tag;
import unnamed.ClassicTag;
import unnamed.CloneDetectedException;
import unnamed.CustomDialog;
import unnamed.DesfireEV1Tag;
import unnamed.DesfireException;
import unnamed.ICodeSLILTag;
import unnamed.ICodeSLISTag;
import unnamed.ICodeSLITag;
import unnamed.ICodeSLIX2Tag;
import unnamed.ICodeSLIXLTag;
import unnamed.ICodeSLIXSTag;
import unnamed.ICodeSLIXTag;
import unnamed.Logger;
import unnamed.NTag;
import unnamed.NTag203xTag;
import unnamed.NTag210Tag;
import unnamed.NTag213215216Tag;
import unnamed.NTag213F216FTag;
import unnamed.NTagI2CPlusTag;
import unnamed.NTagI2CTag;
import unnamed.NfcCardLibrary;
import unnamed.NfcMainData;
import unnamed.NfcTagInfo;
import unnamed.PlusSL1Tag;
import unnamed.PlusTag;
import unnamed.ReaderException;
import unnamed.TagDetails;
import unnamed.UltralightCTag;
import unnamed.UltralightEV1Tag;
import unnamed.UltralightTag;

/**
 * 扫描手机NFC
 */
public class ScanNFCByJSActivity extends BaseActivity {
    /**
     * Shown while waiting for a tag; hidden once processing starts and shown again by
     * finishWithResult.
     */
    private TextView tipText;
    /**
     * Spins with R.anim.rotate while a tag is processed; finishWithResult hides it and clears the
     * animation.
     */
    private ImageView tipImage;

    /**
     * Built in initViews and shown by checkNfcState when NFC is switched off; both of its buttons
     * dismiss it and finish this activity.
     */
    private CustomDialog dialog;
    //NFC
    private NfcAdapter nfcAdapter;
    /**
     * Targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a dispatched tag reaches the
     * running instance through onNewIntent instead of starting a new one.
     */
    private PendingIntent pendingIntent;
    /**
     * Built once in initNfc and passed with techLists to enableForegroundDispatch in onResume.
     */
    private IntentFilter[] intentFilters;
    /**
     * Lets foreground dispatch also match tags exposing NfcA, alongside the NDEF filter.
     */
    private String[][] techLists;
    /**
     * Written by the reader-mode callback just before it posts a message, then read by
     * handlerCallback and by the NTAG 213/215/216 callback for its tech list; a later discovery
     * overwrites it.
     */
    private Tag tag;
    //--------------------------------------
    // SDK Library variables
    //--------------------------------------
    private NfcCardLibrary cardReader = null;

    /**
     * Created only by the NTAG 213/215/216 callback, so it stays null on every other path, and
     * finishWithResult passes it on as it is.
     */
    private NfcMainData mainData;
    /**
     * Created only inside readNtagData, so it is null whenever the screen finishes before a
     * background read has started.
     */
    private NfcTagInfo tagInfo;

    // ----------------------------------
    // Card & Tag Type Identifying
    // ----------------------------------
    private CardType cardType = CardType.EnumNone;
    /**
     * Volatile because the NTAG worker thread clears it while callbacks read it on another thread.
     * A callback drops a new tag only when that tag's type equals cardType and this flag is still
     * true.
     */
    private volatile boolean busy = false;

    // ----------------------------------
    // Enumeration for supported cards and tags
    // ----------------------------------
    enum CardType {
        /**
         * One constant per chip callback in cardListener; each callback stores its own constant in
         * cardType, and EnumNone means no tag has been handled yet.
         */
        EnumUltraLight,
        EnumClassic,
        EnumUltraLightC,
        EnumUltraLightEV1,
        EnumPlus,
        EnumPlusSL1,
        EnumNTag203x,
        EnumNTag210,
        EnumNTag213215216,
        EnumNTag213F216F,
        EnumNTagI2C,
        EnumNTagI2CPLUS,
        EnumICodeSLI,
        EnumICodeSLIS,
        EnumICodeSLIL,
        EnumICodeSLIX,
        EnumICodeSLIXS,
        EnumICodeSLIXL,
        EnumICodeSLIX2,
        EnumDESFireEV1,
        EnumPlusX,
        EnumPlusS,
        EnumClassicEV1,
        EnumNone,
    }

    /**
     * Runs on the thread that built the Handler in startReader (the one running onCreate), so it
     * can switch the tip views and start the animation before giving the stored tag to the card
     * library, which then calls back into cardListener.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                tipText.setVisibility(View.GONE);
                tipImage.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(ScanNFCByJSActivity.this, R.anim.rotate);
                tipImage.startAnimation(ani);
                // Any failure here, including a clone detection, ends the screen with false, so no
                // "not supported" toast is shown.
                cardReader.processTag(tag, cardListener);
            } catch (CloneDetectedException e) {
                Logger.error(AppConstants.LOG_TAG, "handleMessage CloneDetectedException", e);
                finishWithResult(false);
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG, "handleMessage Exception", e);
                finishWithResult(false);
            }
            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // runs as well.
            return false;
        }
    };

    // --------------------------------------------------------
    // Create Card APDU Response Listener (for all known cards)
    // --------------------------------------------------------
    private CardListener cardListener = new CardListener() {
        //mifare ultralight,unsupported
        @Override
        public void onUltraLightTag(UltralightTag mifareUltralight) {
            // Drops the callback only while an UltraLight tag is still marked busy; a tag of any
            // other type always passes. Because finishWithResult only posts UI work and returns,
            // busy is cleared again almost at once.
            if ((cardType == CardType.EnumUltraLight) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumUltraLight;
            // Passing true makes finishWithResult show nfc_not_support before closing; mainData
            // and tagInfo go out unchanged, usually null.
            finishWithResult(true);
            busy = false;
        }

        //mifare ultralightc,unsupported
        @Override
        public void onUltraLightCTag(UltralightCTag mifareUltralight) {
            if ((cardType == CardType.EnumUltraLightC) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumUltraLightC;
            finishWithResult(true);
            busy = false;
        }

        //mifare ultralightev1,unsupported
        @Override
        public void onUltraLightEV1Tag(UltralightEV1Tag mifareUltralight) {
            if ((cardType == CardType.EnumUltraLightEV1) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumUltraLightEV1;
            finishWithResult(true);
            busy = false;
        }

        //mifare classic,unsupported
        @Override
        public void onClassicTag(ClassicTag mifareClassic) {
            // Same guard, mark, finish and clear sequence as the UltraLight callbacks, keyed on
            // EnumClassic.
            if ((cardType == CardType.EnumClassic) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumClassic;
            finishWithResult(true);
            busy = false;
        }

        //mifare classic ev1,unsupported
        @Override
        public void onClassicEV1Tag(ClassicEV1Tag mifareClassic) {
            // The guard compares only against EnumClassicEV1, so a plain Classic tag handled just
            // before never blocks this one.
            if ((cardType == CardType.EnumClassicEV1) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumClassicEV1;
            finishWithResult(true);
            busy = false;
        }

        //mifare desfire ev1,unsupported
        @Override
        public void onDESFireEV1Tag(DesfireEV1Tag desfireEV1ApduReponseListener) {
            // The DESFire object is not touched; only the type is recorded before finishing.
            if ((cardType == CardType.EnumDESFireEV1) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumDESFireEV1;
            finishWithResult(true);
            busy = false;
        }

        //mifare plus,unsupported
        @Override
        public void onPlusTag(PlusTag plus) {
            if ((cardType == CardType.EnumPlus) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumPlus;
            finishWithResult(true);
            busy = false;
        }

        //mifare plus sl1,unsupported
        @Override
        public void onPlusSL1Tag(PlusSL1Tag plusSL1) {
            if ((cardType == CardType.EnumPlusSL1) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumPlusSL1;
            finishWithResult(true);
            busy = false;
        }

        //icode sli,unsupported
        @Override
        public void onICodeSLITag(ICodeSLITag iCodeSLITag) {
            // ICODE variants each have their own constant, so two different ICODE chips in a row
            // are never treated as duplicates.
            if ((cardType == CardType.EnumICodeSLI) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumICodeSLI;
            finishWithResult(true);
            busy = false;
        }

        //icode sli-l,unsupported
        @Override
        public void onICodeSLILTag(ICodeSLILTag iCodeSLILTag) {
            if ((cardType == CardType.EnumICodeSLIL) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumICodeSLIL;
            finishWithResult(true);
            busy = false;
        }

        //icode sli-s,unsupported
        @Override
        public void onICodeSLISTag(ICodeSLISTag iCodeSLISTag) {
            if ((cardType == CardType.EnumICodeSLIS) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumICodeSLIS;
            finishWithResult(true);
            busy = false;
        }

        //icode sli-x,unsupported
        @Override
        public void onICodeSLIXTag(ICodeSLIXTag iCodeSLIXTag) {
            if ((cardType == CardType.EnumICodeSLIX) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumICodeSLIX;
            finishWithResult(true);
            busy = false;
        }

        //icode sli-xl,unsupported
        @Override
        public void onICodeSLIXLTag(ICodeSLIXLTag iCodeSLIXTagL) {
            if ((cardType == CardType.EnumICodeSLIXL) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumICodeSLIXL;
            finishWithResult(true);
            busy = false;
        }

        //icode sli-xs,unsupported
        @Override
        public void onICodeSLIXSTag(ICodeSLIXSTag iCodeSLIXTagS) {
            if ((cardType == CardType.EnumICodeSLIXS) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumICodeSLIXS;
            finishWithResult(true);
            busy = false;
        }

        //icode sli-x2,unsupported
        @Override
        public void onICodeSLIX2Tag(ICodeSLIX2Tag iCodeSLIX2Tag) {
            if ((cardType == CardType.EnumICodeSLIX2) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumICodeSLIX2;
            finishWithResult(true);
            busy = false;
        }

        //ntag203x,unsupported
        @Override
        public void onNTag203xTag(NTag203xTag nTag203x) {
            // Like the other unsupported types, no connection is opened, so there is nothing to
            // close before finishing.
            if ((cardType == CardType.EnumNTag203x) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumNTag203x;
            finishWithResult(true);
            busy = false;
        }

        //ntag210,unsupported
        @Override
        public void onNTag210Tag(NTag210Tag nTag) {
            if ((cardType == CardType.EnumNTag210) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumNTag210;
            finishWithResult(true);
            busy = false;
        }

        //ntag 213/215/216,supported
        @Override
        public void onNTag213215216Tag(NTag213215216Tag nTag213215216F) {
            // Also blocks the tag while readNtagData is still running, because busy stays true
            // until that worker thread finishes.
            if ((cardType == CardType.EnumNTag213215216) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumNTag213215216;
            // A fresh NfcMainData for each accepted tag, so fields from an earlier scan never
            // carry into this result.
            mainData = new NfcMainData();
            try {
                // The reader must be connected before getTagInfo. It is closed on every exit path
                // except the successful one, where readNtagData takes over the open connection and
                // closes it in its finally block.
                nTag213215216F.getReader().connect();
                TagDetails.Info tagInfo = nTag213215216F.getTagInfo();
                if (Build.VERSION.SDK_INT >= 16) {
                    String[] techList = tag.getTechList();
                    if (null != techList && techList.length > 0) {
                        for (String tech : techList) {
                            // For "android.nfc.tech.NfcA" the text after the last dot gives
                            // techType "NfcA". Only the first matching entry is used, and techType
                            // keeps its default if no entry contains NfcA.
                            if (tech.contains("NfcA")) {
                                int position = tech.lastIndexOf(".");
                                String tech_type = tech.substring(position + 1);
                                mainData.techType = tech_type;
                                break;
                            }
                        }
                    } else {
                        // On API levels below 16 neither branch runs and techType keeps its
                        // default.
                        mainData.techType = "";
                    }
                }
                mainData.totalMemory = tagInfo.totalMemory;
                mainData.userMemory = tagInfo.userMemory;
                // A non-empty UID is what allows the memory read; a null or empty UID blanks the
                // identity fields, closes the reader and finishes with false.
                if (tagInfo.uid != null && tagInfo.uid.length > 0) {
                    mainData.uid = ByteUtils2.bytesToHex(tagInfo.uid);
                    mainData.tagName = tagInfo.tagName;
                    if (nTag213215216F.isNxpTag()) {
                        mainData.vendor = "NXP";
                    } else {
                        // Non-NXP chips get their vendorId as a decimal string through string
                        // concatenation.
                        mainData.vendor = "" + tagInfo.vendorId;
                    }
                    // Starts the memory read on a worker thread and returns without clearing busy,
                    // so another tap of this type is ignored until readNtagData finishes.
                    runNtagTest(nTag213215216F);
                    return;
                } else {
                    mainData.uid = "";
                    mainData.tagName = "";
                    mainData.vendor = "";
                    nTag213215216F.getReader().close();
                    finishWithResult(false);
                }
            } catch (Exception e) {
                // On any failure the reader is closed if there is one, and the finally block
                // always ends the screen with false, even if close itself throws.
                Logger.debug(AppConstants.LOG_TAG, "gt MainData Error!");
                try {
                    if (null != nTag213215216F.getReader())
                        nTag213215216F.getReader().close();
                } catch (Exception e1) {
                    Logger.debug(AppConstants.LOG_TAG, "gt MainData Error!");
                } finally {
                    finishWithResult(false);
                }
            }
            // Reached only when no background read was started; readNtagData clears it otherwise.
            busy = false;
        }

        //ntag21x f,unsupported
        @Override
        public void onNTag213F216FTag(NTag213F216FTag nTag213F216F) {
            if ((cardType == CardType.EnumNTag213F216F) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumNTag213F216F;
            // The F variants of NTAG 213/216 get their own callback and are not read, unlike the
            // plain 213/215/216 chips.
            finishWithResult(true);
            busy = false;
        }

        //ntag i2c,unsupported
        @Override
        public void onNTagI2CTag(NTagI2CTag nTagI2CTag) {
            // NTAG I2C and I2C plus chips are only recognised, then the screen closes with the
            // unsupported toast.
            if ((cardType == CardType.EnumNTagI2C) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumNTagI2C;
            finishWithResult(true);
            busy = false;
        }

        //ntag i2c plus,unsupported
        @Override
        public void onNTagI2CPlusTag(NTagI2CPlusTag nTagI2CPlusTag) {
            if ((cardType == CardType.EnumNTagI2CPLUS) && busy) {
                Logger.debug(AppConstants.LOG_TAG, "----- Already Some Operations are happening in the same card, discard the callback: " + cardType.toString());
                return;
            }
            busy = true;
            cardType = CardType.EnumNTagI2CPLUS;
            finishWithResult(true);
            busy = false;
        }

        @Override
        public void onNfcUnsupported(Tag tag) {
            // Only changes the tip text. The screen stays open and busy and cardType are
            // untouched, so another tag can be presented.
            tipText.setText(R.string.nfc_not_support);
        }
    };

    /**
     * Order matters: the content view must exist before findViewById, the dialog must exist before
     * checkNfcState may show it, and initNfc sets nfcAdapter, which checkNfcState reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        initNfc();
        checkNfcState();
    }

    public void initLayout() {
        setContentView(R.layout.activity_scannfcbyjs);
    }

    public void initViews() {
        this.tipText = (TextView) findViewById(R.id.tip_txt);
        this.tipImage = (ImageView) findViewById(R.id.tip_img);
        this.tipText.setVisibility(View.VISIBLE);
        // The dialog is configured here but shown only by checkNfcState when the adapter exists
        // but is disabled.
        dialog = new CustomDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(R.string.nfc_not_open);
        dialog.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the system NFC settings screen and finishes this activity.
                if (Build.VERSION.SDK_INT >= 16) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                    ScanNFCByJSActivity.this.finish();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ScanNFCByJSActivity.this.finish();
            }
        });
    }

    public void initNfc() {
        // Null when the device has no NFC hardware; checkNfcState handles that case with a toast
        // and finish.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Create a PendingIntent object so the Android system can populate it
        // with the details of the tag when it is scanned.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ScanNFCByJSActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Declare intent filters to handle the intents that the developer wants
        // to intercept.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
            ndef.setPriority(Integer.MAX_VALUE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Logger.error(AppConstants.LOG_TAG, "MalformedMimeTypeException", e);
            // Ends the screen before any tag is read, so GetNFC receives null mainData and
            // tagInfo.
            finishWithResult(false);
        }
        intentFilters = new IntentFilter[]{
                ndef,
        };
        // Each inner array lists techs that a tag must all have; with only NfcA listed, any NfcA
        // tag matches.
        techLists = new String[][]{
                {
                        NfcA.class.getName()
                }
        };
    }

    /**
     * 检测NFC的状态
     */
    public void checkNfcState() {
        // Reader mode, which startReader relies on, needs API 19, so older devices get a toast and
        // the screen closes.
        if (Build.VERSION.SDK_INT >= 19) {
            if (nfcAdapter != null) {
                if (nfcAdapter.isEnabled()) {
                    toastToMessage(R.string.nfc_is_open);
                    startReader();
                } else {
                    // The isShowing check stops a second call from stacking another copy of the
                    // dialog.
                    if (!dialog.isShowing())
                        dialog.show();
                }
            } else {
                toastToMessage(R.string.nfc_not_avaliable);
                finish();
            }
        } else {
            toastToMessage(R.string.nfc_system_lower);
            finish();
        }
    }

    private void startReader() {
        // registerActivity binds the shared library instance to this activity before reader mode
        // is enabled.
        cardReader = NfcCardLibrary.getInstance();
        cardReader.registerActivity(this);
        if (Build.VERSION.SDK_INT >= 19) {
            // Created on the calling thread so handlerCallback runs there; the reader callback
            // only stores the tag and posts an empty message to it.
            final Handler handler = new Handler(handlerCallback);
            try {
                // The flags make reader mode poll for NFC-A, NFC-B, NFC-F and NFC-V tags.
                cardReader.enableReaderMode(1000, new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(Tag tag) {
                        Logger.debug(AppConstants.LOG_TAG, "TAG is Discovered from ReaderCallBack...");
                        ScanNFCByJSActivity.this.tag = tag;
                        handler.sendEmptyMessage(0);
                    }
                }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V);
            } catch (DesfireException e) {
                // A DesfireException while enabling reader mode ends the screen with false.
                Logger.debug(AppConstants.LOG_TAG, "SmartCardException !!");
                finishWithResult(false);
            }
        }
    }

    @Override
    protected void onResume() {
        // cardReader stays null until startReader runs, which happens only when NFC is enabled on
        // API 19+, so both lifecycle hooks check for null.
        if (null != cardReader)
            cardReader.startForegroundDispatch();
        if (Build.VERSION.SDK_INT >= 19) {
            // Foreground dispatch must be enabled while the activity is resumed and disabled in
            // onPause, so these calls mirror the ones in onPause.
            if (null != nfcAdapter)
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != cardReader)
            cardReader.stopForegroundDispatch();
        if (Build.VERSION.SDK_INT >= 19) {
            if (null != nfcAdapter)
                nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title bar's left view closes the screen without finishWithResult, so nothing is
            // returned to GetNFC.
            case R.id.common_title_TV_left:
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The pattern waits 50 ms, vibrates 100 ms, pauses 200 ms and vibrates 300 ms; a repeat
        // index of -1 plays it once.
        Vibrator vibrator_bg = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern_bg = {
                50, 100, 200, 300
        };
        vibrator_bg.vibrate(pattern_bg, -1);
        try {
            tipText.setVisibility(View.GONE);
            tipImage.setVisibility(View.VISIBLE);
            Animation ani = AnimationUtils.loadAnimation(this, R.anim.rotate);
            tipImage.startAnimation(ani);
            // Same UI switch and error handling as handlerCallback, except the tag comes from the
            // dispatched intent.
            cardReader.processIntent(intent, cardListener);
        } catch (CloneDetectedException e) {
            Logger.error(AppConstants.LOG_TAG, "handleMessage CloneDetectedException", e);
            finishWithResult(false);
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, "handleMessage Exception", e);
            finishWithResult(false);
        }
    }

    // --------------------------------------------------------
    // Run NTAG test in a new thread
    // --------------------------------------------------------
    private void runNtagTest(final NTag ntag) {
        // The page reads block, so they run on a new thread that is neither kept nor joined; its
        // finally block is what clears busy.
        Logger.debug(AppConstants.LOG_TAG, "testBasicNtagFunctionality, start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                readNtagData(ntag);
            }
        }).start();
    }

    // --------------------------------------------------------
    // Read the NTAG memory, then return the result and close
    // --------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void readNtagData(NTag ntag) {
        try {
            tagInfo = new NfcTagInfo();
            // The connection is normally still open from the callback, and reconnecting covers the
            // case where it was closed.
            if (!ntag.getReader().isConnected()) {
                ntag.getReader().connect();
            }

            int startPage = ntag.getFirstUserPage();
            int endPage = ntag.getLastUserPage();

            // The size depends only on the last page. For startPage 4 and endPage 39 it is 38*4 =
            // 152 bytes: the first page copies 16 bytes and the next 34 pages add 4 each, and 16 +
            // 136 = 152 fills it exactly.
            byte[] data = new byte[(endPage - 1) * 4];

            int pos = 0;
            for (int pageno = startPage; pageno < endPage; pageno++) {
                byte[] pageData = new byte[16];
                // Only pages 0x41 to 0x58 inclusive are read from the tag. Every other page keeps
                // the zero-filled 16-byte array, so its slot in data is zeros.
                if (!(pageno < 0x41 || pageno > 0x58)) {
                    pageData = ntag.readPage(pageno);
                }

                if (pageno == startPage) {
                    // The first page copies the whole pageData array and each later page copies
                    // only its last 4 bytes, with pos tracking the next free offset.
                    System.arraycopy(pageData, 0, data, 0, pageData.length);
                    pos += pageData.length;
                } else {
                    System.arraycopy(pageData, pageData.length - 4, data, pos, 4);
                    pos += 4;
                }
            }

            tagInfo.tagType = ntag.getType().name();
            // tagType is the name of the library's type enum; standard is a fixed label.
            tagInfo.standard = "ISO/IEC 14443-3";

            // NO_WRAP keeps the Base64 text on a single line; 152 bytes encode to 204 characters,
            // four for each of the 51 three-byte groups.
            byte[] memoryContent = Base64.encode(data, Base64.NO_WRAP);
            tagInfo.memoryContent = new String(memoryContent);
            Logger.debug(AppConstants.LOG_TAG, "testBasicNtagFunctionality, End");
        } catch (TagLostException e) {
            Logger.debug(AppConstants.LOG_TAG, "TagLost Exception - Tap Again!");
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } catch (IOException e) {
            Logger.debug(AppConstants.LOG_TAG, "IO Exception - Check logcat!");
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } catch (DesfireException e) {
            Logger.debug(AppConstants.LOG_TAG, "SmartCard Exception - Check logcat!");
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } catch (Throwable e) {
            Logger.debug(AppConstants.LOG_TAG, "Exception - Check logcat!");
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            try {
                if (null != ntag && null != ntag.getReader())
                    ntag.getReader().close();
                // Runs after success and after failure alike, so the caller always receives
                // whatever mainData and tagInfo hold at this point.
                finishWithResult(false);
            } catch (ReaderException e) {
                Logger.debug(AppConstants.LOG_TAG, "ReaderException - Check logcat!");
                finishWithResult(false);
            }
            // Ends the guard set by the NTAG 213/215/216 callback, which returned without clearing
            // it.
            busy = false;
        }
    }

    /**
     * 结束当前页面并返回结果
     *
     * @param result 是否提示不支持该卡
     */
    private void finishWithResult(boolean result) {
        // Copied to a final local so the posted Runnable can read it.
        final boolean state = result;
        // Runs on whichever thread called finishWithResult, before the UI work is posted; mainData
        // and tagInfo may be null depending on how far the scan got.
        GetNFC.getInstance(this, null).returnNFCContent(mainData, tagInfo);
        // Needed because readNtagData calls this from its worker thread, and view changes must
        // happen on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state) {
                    toastToMessage(R.string.nfc_not_support);
                }
                //结束页面
                tipImage.setVisibility(View.GONE);
                // Stops the rotate animation started when the tag was picked up.
                tipImage.clearAnimation();
                tipText.setVisibility(View.VISIBLE);
                finish();
            }

        });

    }
}
