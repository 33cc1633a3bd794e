/*
 * Picks and builds the generated binding object for a layout inflated in this module, in two
 * steps: the resource layout id is first turned into a small internal number through a sparse
 * lookup, and that number selects a switch case where the root view's tag, a string naming the
 * resource folder and the layout, picks the class for that folder. Tag strings can also be turned
 * back into layout ids through a lazily built hash map, and two numeric variable ids can be turned
 * into their names. The mapper also returns three other mappers, which it lists as its
 * dependencies. All lookup tables are static, filled once when their class is initialized, and
 * only read afterwards in the shown code.
 */
package com.lorrarex.home;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrarex.home.databinding.ActivityAccountManagerBindingImpl;
import com.lorrarex.home.databinding.ActivityAccountManagerBindingLandImpl;
import com.lorrarex.home.databinding.ActivityChallengeBindingImpl;
import com.lorrarex.home.databinding.ActivityChallengeBindingLandImpl;
import com.lorrarex.home.databinding.ActivityChallengeBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityChallengeReportBindingImpl;
import com.lorrarex.home.databinding.ActivityChallengeReportBindingLandImpl;
import com.lorrarex.home.databinding.ActivityChallengeReportBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityChapterDetailBindingImpl;
import com.lorrarex.home.databinding.ActivityChapterDetailBindingLandImpl;
import com.lorrarex.home.databinding.ActivityChapterDetailBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityCommonWebBindingImpl;
import com.lorrarex.home.databinding.ActivityCommonWebBindingLandImpl;
import com.lorrarex.home.databinding.ActivityCountryCodeBindingImpl;
import com.lorrarex.home.databinding.ActivityCountryCodeBindingLandImpl;
import com.lorrarex.home.databinding.ActivityDeviceinfoBindingImpl;
import com.lorrarex.home.databinding.ActivityDeviceinfoBindingLandImpl;
import com.lorrarex.home.databinding.ActivityDialogAddTutorBindingImpl;
import com.lorrarex.home.databinding.ActivityDialogAddTutorBindingLandImpl;
import com.lorrarex.home.databinding.ActivityGrowthRecordBindingImpl;
import com.lorrarex.home.databinding.ActivityGrowthRecordBindingLandImpl;
import com.lorrarex.home.databinding.ActivityGrowthRecordBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityGuideAnswerBindingImpl;
import com.lorrarex.home.databinding.ActivityGuideAnswerBindingLandImpl;
import com.lorrarex.home.databinding.ActivityGuideAnswerBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityHistoryListBindingImpl;
import com.lorrarex.home.databinding.ActivityHistoryListBindingLandImpl;
import com.lorrarex.home.databinding.ActivityHistoryListBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityHomeBindingImpl;
import com.lorrarex.home.databinding.ActivityHomeBindingLandImpl;
import com.lorrarex.home.databinding.ActivityHomeBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityKnowledgeChallengBindingImpl;
import com.lorrarex.home.databinding.ActivityKnowledgeChallengBindingLandImpl;
import com.lorrarex.home.databinding.ActivityKnowledgeChallengBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityListenDetailBindingImpl;
import com.lorrarex.home.databinding.ActivityListenDetailBindingLandImpl;
import com.lorrarex.home.databinding.ActivityListenDetailBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityLoginPhoneBindingImpl;
import com.lorrarex.home.databinding.ActivityLoginPhoneBindingLandImpl;
import com.lorrarex.home.databinding.ActivityModifyBindingImpl;
import com.lorrarex.home.databinding.ActivityModifyBindingLandImpl;
import com.lorrarex.home.databinding.ActivityModifyBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityOrderBindingImpl;
import com.lorrarex.home.databinding.ActivityOrderBindingLandImpl;
import com.lorrarex.home.databinding.ActivityOrderBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityPurchaseBindingImpl;
import com.lorrarex.home.databinding.ActivityPurchaseBindingLandImpl;
import com.lorrarex.home.databinding.ActivityPurchaseBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityReadDetailBindingImpl;
import com.lorrarex.home.databinding.ActivityReadDetailBindingLandImpl;
import com.lorrarex.home.databinding.ActivityReadDetailBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityReadHistoryBindingImpl;
import com.lorrarex.home.databinding.ActivityReadHistoryBindingLandImpl;
import com.lorrarex.home.databinding.ActivityReadHistoryBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityReadReportBindingImpl;
import com.lorrarex.home.databinding.ActivityReadReportBindingLandImpl;
import com.lorrarex.home.databinding.ActivityReadReportBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityRedeemVipBindingImpl;
import com.lorrarex.home.databinding.ActivityRedeemVipBindingLandImpl;
import com.lorrarex.home.databinding.ActivityRedeemVipBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityRegisterBindingImpl;
import com.lorrarex.home.databinding.ActivityRegisterBindingLandImpl;
import com.lorrarex.home.databinding.ActivitySettingBindingImpl;
import com.lorrarex.home.databinding.ActivitySettingBindingLandImpl;
import com.lorrarex.home.databinding.ActivityTreasuryBindingImpl;
import com.lorrarex.home.databinding.ActivityTreasuryBindingLandImpl;
import com.lorrarex.home.databinding.ActivityTreasuryBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityTreasuryDetailBindingImpl;
import com.lorrarex.home.databinding.ActivityTreasuryDetailBindingLandImpl;
import com.lorrarex.home.databinding.ActivityTreasuryDetailBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ActivityUnitSummaryBindingImpl;
import com.lorrarex.home.databinding.ActivityUnitSummaryBindingLandImpl;
import com.lorrarex.home.databinding.ActivityUnitSummaryBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.BaseTitleBarBindingImpl;
import com.lorrarex.home.databinding.BaseTitleBarBindingLandImpl;
import com.lorrarex.home.databinding.DialogPhraseBindingImpl;
import com.lorrarex.home.databinding.DialogPhraseBindingLandImpl;
import com.lorrarex.home.databinding.DialogPhraseBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.DialogRedeemVipBindingImpl;
import com.lorrarex.home.databinding.DialogRedeemVipBindingLandImpl;
import com.lorrarex.home.databinding.DialogWxShareBindingImpl;
import com.lorrarex.home.databinding.DialogWxShareBindingLandImpl;
import com.lorrarex.home.databinding.FragmentGuideAnswerBindingImpl;
import com.lorrarex.home.databinding.FragmentGuideAnswerBindingLandImpl;
import com.lorrarex.home.databinding.FragmentGuideAnswerBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.FragmentHomeBindingImpl;
import com.lorrarex.home.databinding.FragmentHomeBindingLandImpl;
import com.lorrarex.home.databinding.FragmentHomeBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.FragmentMineBindingImpl;
import com.lorrarex.home.databinding.FragmentMineBindingLandImpl;
import com.lorrarex.home.databinding.FragmentMineBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemAnnotationWordBindingImpl;
import com.lorrarex.home.databinding.ItemAnnotationWordBindingLandImpl;
import com.lorrarex.home.databinding.ItemAnnotationWordBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemChapterDetailListBindingImpl;
import com.lorrarex.home.databinding.ItemChapterDetailListBindingLandImpl;
import com.lorrarex.home.databinding.ItemChapterDetailListBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemContentBindingImpl;
import com.lorrarex.home.databinding.ItemContentBindingLandImpl;
import com.lorrarex.home.databinding.ItemContentFooterBindingImpl;
import com.lorrarex.home.databinding.ItemContentFooterBindingLandImpl;
import com.lorrarex.home.databinding.ItemContentFooterBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemGoodBindingImpl;
import com.lorrarex.home.databinding.ItemGoodBindingLandImpl;
import com.lorrarex.home.databinding.ItemGoodBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemGuideOptionBindingImpl;
import com.lorrarex.home.databinding.ItemGuideOptionBindingLandImpl;
import com.lorrarex.home.databinding.ItemGuideOptionBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemHChapterBindingImpl;
import com.lorrarex.home.databinding.ItemHChapterBindingLandImpl;
import com.lorrarex.home.databinding.ItemHChapterBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemHistoryListBindingImpl;
import com.lorrarex.home.databinding.ItemHistoryListBindingLandImpl;
import com.lorrarex.home.databinding.ItemHistoryListBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemKnowledgeChallengBindingImpl;
import com.lorrarex.home.databinding.ItemKnowledgeChallengBindingLandImpl;
import com.lorrarex.home.databinding.ItemKnowledgeChallengBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemOrderBindingImpl;
import com.lorrarex.home.databinding.ItemOrderBindingLandImpl;
import com.lorrarex.home.databinding.ItemOrderBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemParagraphContentBindingImpl;
import com.lorrarex.home.databinding.ItemParagraphContentBindingLandImpl;
import com.lorrarex.home.databinding.ItemParagraphContentBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemPlaylistSongBindingImpl;
import com.lorrarex.home.databinding.ItemPlaylistSongBindingLandImpl;
import com.lorrarex.home.databinding.ItemPlaylistSongBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemQuestionSelectBindingImpl;
import com.lorrarex.home.databinding.ItemQuestionSelectBindingLandImpl;
import com.lorrarex.home.databinding.ItemQuestionSelectBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemShutdownOptionBindingImpl;
import com.lorrarex.home.databinding.ItemShutdownOptionBindingLandImpl;
import com.lorrarex.home.databinding.ItemShutdownOptionBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemStoryBindingImpl;
import com.lorrarex.home.databinding.ItemStoryBindingLandImpl;
import com.lorrarex.home.databinding.ItemStoryBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ItemTreasuryBindingImpl;
import com.lorrarex.home.databinding.ItemTreasuryBindingLandImpl;
import com.lorrarex.home.databinding.ItemTreasuryBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.PopupVoiceBindingImpl;
import com.lorrarex.home.databinding.ViewReadSettingBindingImpl;
import com.lorrarex.home.databinding.ViewReadSettingBindingLandImpl;
import com.lorrarex.home.databinding.ViewReadSettingBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ViewRecordBindingImpl;
import com.lorrarex.home.databinding.ViewUserInfoBindingImpl;
import com.lorrarex.home.databinding.ViewUserInfoBindingLandImpl;
import com.lorrarex.home.databinding.ViewUserInfoBindingSw600dpLandImpl;
import com.lorrarex.home.databinding.ViewVoiceBindingImpl;
import com.lorrarex.home.databinding.ViewVoiceBindingLandImpl;
import com.lorrarex.home.databinding.ViewVoiceBindingSw600dpLandImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the data binding mapper for the com.lorrarex.home module. It chooses the binding class for
 * each of the module's 55 layouts from the layout id and the folder variant inflated. It also
 * answers tag-to-layout and id-to-variable-name lookups. The layout constants, the resource id
 * lookup, the switch cases and the tag map must list the same layouts and folders.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal layout numbers run from 1 to 55, with no gaps and no repeats. 0 is left unused
   * because SparseIntArray.get returns 0 for a key it does not hold, and getDataBinder reads 0 as
   * a layout this module does not own. Java rejects duplicate case labels, so reusing a number
   * here fails to compile once both constants appear in the switch.
   */
  private static final int LAYOUT_ACTIVITYACCOUNTMANAGER = 1;

  private static final int LAYOUT_ACTIVITYCHALLENGE = 2;

  private static final int LAYOUT_ACTIVITYCHALLENGEREPORT = 3;

  private static final int LAYOUT_ACTIVITYCHAPTERDETAIL = 4;

  private static final int LAYOUT_ACTIVITYCOMMONWEB = 5;

  private static final int LAYOUT_ACTIVITYCOUNTRYCODE = 6;

  private static final int LAYOUT_ACTIVITYDEVICEINFO = 7;

  private static final int LAYOUT_ACTIVITYDIALOGADDTUTOR = 8;

  private static final int LAYOUT_ACTIVITYGROWTHRECORD = 9;

  private static final int LAYOUT_ACTIVITYGUIDEANSWER = 10;

  private static final int LAYOUT_ACTIVITYHISTORYLIST = 11;

  private static final int LAYOUT_ACTIVITYHOME = 12;

  private static final int LAYOUT_ACTIVITYKNOWLEDGECHALLENG = 13;

  private static final int LAYOUT_ACTIVITYLISTENDETAIL = 14;

  private static final int LAYOUT_ACTIVITYLOGINPHONE = 15;

  private static final int LAYOUT_ACTIVITYMODIFY = 16;

  private static final int LAYOUT_ACTIVITYORDER = 17;

  private static final int LAYOUT_ACTIVITYPURCHASE = 18;

  private static final int LAYOUT_ACTIVITYREADDETAIL = 19;

  private static final int LAYOUT_ACTIVITYREADHISTORY = 20;

  private static final int LAYOUT_ACTIVITYREADREPORT = 21;

  private static final int LAYOUT_ACTIVITYREDEEMVIP = 22;

  private static final int LAYOUT_ACTIVITYREGISTER = 23;

  private static final int LAYOUT_ACTIVITYSETTING = 24;

  private static final int LAYOUT_ACTIVITYTREASURY = 25;

  private static final int LAYOUT_ACTIVITYTREASURYDETAIL = 26;

  private static final int LAYOUT_ACTIVITYUNITSUMMARY = 27;

  private static final int LAYOUT_BASETITLEBAR = 28;

  private static final int LAYOUT_DIALOGPHRASE = 29;

  private static final int LAYOUT_DIALOGREDEEMVIP = 30;

  private static final int LAYOUT_DIALOGWXSHARE = 31;

  private static final int LAYOUT_FRAGMENTGUIDEANSWER = 32;

  private static final int LAYOUT_FRAGMENTHOME = 33;

  private static final int LAYOUT_FRAGMENTMINE = 34;

  private static final int LAYOUT_ITEMANNOTATIONWORD = 35;

  private static final int LAYOUT_ITEMCHAPTERDETAILLIST = 36;

  private static final int LAYOUT_ITEMCONTENT = 37;

  private static final int LAYOUT_ITEMCONTENTFOOTER = 38;

  private static final int LAYOUT_ITEMGOOD = 39;

  private static final int LAYOUT_ITEMGUIDEOPTION = 40;

  private static final int LAYOUT_ITEMHCHAPTER = 41;

  private static final int LAYOUT_ITEMHISTORYLIST = 42;

  private static final int LAYOUT_ITEMKNOWLEDGECHALLENG = 43;

  private static final int LAYOUT_ITEMORDER = 44;

  private static final int LAYOUT_ITEMPARAGRAPHCONTENT = 45;

  private static final int LAYOUT_ITEMPLAYLISTSONG = 46;

  private static final int LAYOUT_ITEMQUESTIONSELECT = 47;

  private static final int LAYOUT_ITEMSHUTDOWNOPTION = 48;

  private static final int LAYOUT_ITEMSTORY = 49;

  private static final int LAYOUT_ITEMTREASURY = 50;

  private static final int LAYOUT_POPUPVOICE = 51;

  private static final int LAYOUT_VIEWREADSETTING = 52;

  private static final int LAYOUT_VIEWRECORD = 53;

  private static final int LAYOUT_VIEWUSERINFO = 54;

  /**
   * Highest internal number, equal to the count of layouts and to the initial capacity given to
   * INTERNAL_LAYOUT_ID_LOOKUP. A new layout would take 56, and it would also need its own put,
   * switch case and tag entries, because the four tables must stay in step.
   */
  private static final int LAYOUT_VIEWVOICE = 55;

  /**
   * Maps each R.layout resource id of the module to its internal number from the constants above,
   * so getDataBinder can branch with a switch over the constants 1 to 55. The capacity of 55 fits
   * the 55 puts below, so the arrays need not grow while filling. This field is declared before
   * the static block, so its array already exists when the block's puts run during class
   * initialization.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(55);

  static {
    // Each put pairs one R.layout id with its constant, and the pairing must agree with the
    // switch. If a layout id were paired with another layout's constant, its views would be sent
    // to that other case, where none of the tag strings would match, and IllegalArgumentException
    // would follow.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_manager, LAYOUT_ACTIVITYACCOUNTMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_challenge, LAYOUT_ACTIVITYCHALLENGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_challenge_report, LAYOUT_ACTIVITYCHALLENGEREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chapter_detail, LAYOUT_ACTIVITYCHAPTERDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_common_web, LAYOUT_ACTIVITYCOMMONWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_country_code, LAYOUT_ACTIVITYCOUNTRYCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_deviceinfo, LAYOUT_ACTIVITYDEVICEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dialog_add_tutor, LAYOUT_ACTIVITYDIALOGADDTUTOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_growth_record, LAYOUT_ACTIVITYGROWTHRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_guide_answer, LAYOUT_ACTIVITYGUIDEANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_history_list, LAYOUT_ACTIVITYHISTORYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_knowledge_challeng, LAYOUT_ACTIVITYKNOWLEDGECHALLENG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_listen_detail, LAYOUT_ACTIVITYLISTENDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_phone, LAYOUT_ACTIVITYLOGINPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_modify, LAYOUT_ACTIVITYMODIFY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_order, LAYOUT_ACTIVITYORDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_purchase, LAYOUT_ACTIVITYPURCHASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_read_detail, LAYOUT_ACTIVITYREADDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_read_history, LAYOUT_ACTIVITYREADHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_read_report, LAYOUT_ACTIVITYREADREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_redeem_vip, LAYOUT_ACTIVITYREDEEMVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_treasury, LAYOUT_ACTIVITYTREASURY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_treasury_detail, LAYOUT_ACTIVITYTREASURYDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_unit_summary, LAYOUT_ACTIVITYUNITSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_title_bar, LAYOUT_BASETITLEBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_phrase, LAYOUT_DIALOGPHRASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_redeem_vip, LAYOUT_DIALOGREDEEMVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_wx_share, LAYOUT_DIALOGWXSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_guide_answer, LAYOUT_FRAGMENTGUIDEANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mine, LAYOUT_FRAGMENTMINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_annotation_word, LAYOUT_ITEMANNOTATIONWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_chapter_detail_list, LAYOUT_ITEMCHAPTERDETAILLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_content, LAYOUT_ITEMCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_content_footer, LAYOUT_ITEMCONTENTFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_good, LAYOUT_ITEMGOOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_guide_option, LAYOUT_ITEMGUIDEOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_h_chapter, LAYOUT_ITEMHCHAPTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_history_list, LAYOUT_ITEMHISTORYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_knowledge_challeng, LAYOUT_ITEMKNOWLEDGECHALLENG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_order, LAYOUT_ITEMORDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_paragraph_content, LAYOUT_ITEMPARAGRAPHCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_playlist_song, LAYOUT_ITEMPLAYLISTSONG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_question_select, LAYOUT_ITEMQUESTIONSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_shutdown_option, LAYOUT_ITEMSHUTDOWNOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_story, LAYOUT_ITEMSTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_treasury, LAYOUT_ITEMTREASURY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_voice, LAYOUT_POPUPVOICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_read_setting, LAYOUT_VIEWREADSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_record, LAYOUT_VIEWRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_user_info, LAYOUT_VIEWUSERINFO);
    // This is the last of 55 puts: one per layout, with none for folder variants. All folders of a
    // layout share one resource id, as the tag map below shows, and only the tag tells the
    // variants apart later.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_voice, LAYOUT_VIEWVOICE);
  }

  /**
   * Builds the binding for a single root view. The layout id is translated to its internal number,
   * the view's tag is read, and the case for that layout compares the tag with each folder's tag
   * string to choose the class, passing component and view to its constructor. For a layout id
   * outside this module it returns null without reading the view. For a known layout it either
   * returns a new binding or throws, so a non-null result always matches a folder listed in that
   * case.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id with no entry comes back as 0. For example, an id that was never put above yields 0
    // and skips straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Every valid internal number is at least 1, so this test separates owned layouts from foreign
    // ones, and the tag is read only after the test passes.
    if(localizedLayoutId > 0) {
      // The root view's tag is an Object. Every comparison below calls equals on the string
      // literal, so a tag that is not a String compares false instead of failing, and it ends in
      // the case's IllegalArgumentException.
      final Object tag = view.getTag();
      // A missing tag cannot be matched to any folder, so it fails here with a plain
      // RuntimeException before any case runs. It never reaches a case's IllegalArgumentException,
      // which is kept for tags that are present but wrong.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case tests only its own layout's tags, in no fixed folder order. The folder strings
      // differ, so at most one test can match and the order changes nothing. A matched tag returns
      // at once and an unmatched one reaches the case's throw, so no case falls into the next.
      // There is no default because every number from 1 to 55 has a case.
      switch(localizedLayoutId) {
        // Two folders, land and default. A tag such as
        // "layout-sw600dp-land/activity_account_manager_0" matches neither, so it throws, and the
        // message ends with the received tag through string concatenation.
        case  LAYOUT_ACTIVITYACCOUNTMANAGER: {
          if("layout-land/activity_account_manager_0".equals(tag)) {
            return new ActivityAccountManagerBindingLandImpl(component, view);
          }
          if("layout/activity_account_manager_0".equals(tag)) {
            return new ActivityAccountManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account_manager is invalid. Received: " + tag);
        }
        // Three folders. For the tag "layout-sw600dp-land/activity_challenge_0" the land and
        // default tests fail, and the third test builds ActivityChallengeBindingSw600dpLandImpl.
        case  LAYOUT_ACTIVITYCHALLENGE: {
          if("layout-land/activity_challenge_0".equals(tag)) {
            return new ActivityChallengeBindingLandImpl(component, view);
          }
          if("layout/activity_challenge_0".equals(tag)) {
            return new ActivityChallengeBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_challenge_0".equals(tag)) {
            return new ActivityChallengeBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_challenge is invalid. Received: " + tag);
        }
        // The tag must repeat this layout's own name, not just its folder. So
        // "layout-land/activity_challenge_0" arriving with the activity_challenge_report id is
        // rejected even though the folder is one this case accepts.
        case  LAYOUT_ACTIVITYCHALLENGEREPORT: {
          if("layout-land/activity_challenge_report_0".equals(tag)) {
            return new ActivityChallengeReportBindingLandImpl(component, view);
          }
          if("layout/activity_challenge_report_0".equals(tag)) {
            return new ActivityChallengeReportBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_challenge_report_0".equals(tag)) {
            return new ActivityChallengeReportBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_challenge_report is invalid. Received: " + tag);
        }
        // The default folder is tested first here. Each test is an exact string match, so a land
        // tag fails it and builds ActivityChapterDetailBindingLandImpl on the second test.
        case  LAYOUT_ACTIVITYCHAPTERDETAIL: {
          if("layout/activity_chapter_detail_0".equals(tag)) {
            return new ActivityChapterDetailBindingImpl(component, view);
          }
          if("layout-land/activity_chapter_detail_0".equals(tag)) {
            return new ActivityChapterDetailBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/activity_chapter_detail_0".equals(tag)) {
            return new ActivityChapterDetailBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chapter_detail is invalid. Received: " + tag);
        }
        // Land and default only. Any sw600dp-land tag for this layout ends in
        // IllegalArgumentException, because no class for that folder is imported or built.
        case  LAYOUT_ACTIVITYCOMMONWEB: {
          if("layout-land/activity_common_web_0".equals(tag)) {
            return new ActivityCommonWebBindingLandImpl(component, view);
          }
          if("layout/activity_common_web_0".equals(tag)) {
            return new ActivityCommonWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_common_web is invalid. Received: " + tag);
        }
        // Two folders, default then land. A tag from another layout, such as
        // "layout/activity_common_web_0", fails both tests here even though it is valid in its own
        // case.
        case  LAYOUT_ACTIVITYCOUNTRYCODE: {
          if("layout/activity_country_code_0".equals(tag)) {
            return new ActivityCountryCodeBindingImpl(component, view);
          }
          if("layout-land/activity_country_code_0".equals(tag)) {
            return new ActivityCountryCodeBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_country_code is invalid. Received: " + tag);
        }
        // Land and default only. The tags compare exactly, so a land tag with different letter
        // case, "layout-land/activity_deviceInfo_0", would not match
        // "layout-land/activity_deviceinfo_0".
        case  LAYOUT_ACTIVITYDEVICEINFO: {
          if("layout-land/activity_deviceinfo_0".equals(tag)) {
            return new ActivityDeviceinfoBindingLandImpl(component, view);
          }
          if("layout/activity_deviceinfo_0".equals(tag)) {
            return new ActivityDeviceinfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_deviceinfo is invalid. Received: " + tag);
        }
        // Two folders, default then land. A sw600dp-land tag for this layout has no branch and
        // throws.
        case  LAYOUT_ACTIVITYDIALOGADDTUTOR: {
          if("layout/activity_dialog_add_tutor_0".equals(tag)) {
            return new ActivityDialogAddTutorBindingImpl(component, view);
          }
          if("layout-land/activity_dialog_add_tutor_0".equals(tag)) {
            return new ActivityDialogAddTutorBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dialog_add_tutor is invalid. Received: " + tag);
        }
        // Three folders, with sw600dp-land tested first. "layout/activity_growth_record_0" fails
        // the first test and builds ActivityGrowthRecordBindingImpl on the second.
        case  LAYOUT_ACTIVITYGROWTHRECORD: {
          if("layout-sw600dp-land/activity_growth_record_0".equals(tag)) {
            return new ActivityGrowthRecordBindingSw600dpLandImpl(component, view);
          }
          if("layout/activity_growth_record_0".equals(tag)) {
            return new ActivityGrowthRecordBindingImpl(component, view);
          }
          if("layout-land/activity_growth_record_0".equals(tag)) {
            return new ActivityGrowthRecordBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_growth_record is invalid. Received: " + tag);
        }
        // This case has its own three tags, which are separate from fragment_guide_answer's.
        // "layout/fragment_guide_answer_0" paired with this layout id compares false everywhere
        // and throws.
        case  LAYOUT_ACTIVITYGUIDEANSWER: {
          if("layout-sw600dp-land/activity_guide_answer_0".equals(tag)) {
            return new ActivityGuideAnswerBindingSw600dpLandImpl(component, view);
          }
          if("layout/activity_guide_answer_0".equals(tag)) {
            return new ActivityGuideAnswerBindingImpl(component, view);
          }
          if("layout-land/activity_guide_answer_0".equals(tag)) {
            return new ActivityGuideAnswerBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_guide_answer is invalid. Received: " + tag);
        }
        // Three folders. A row tag such as "layout/item_history_list_0" belongs to the
        // item_history_list case, not this one, and is rejected here.
        case  LAYOUT_ACTIVITYHISTORYLIST: {
          if("layout/activity_history_list_0".equals(tag)) {
            return new ActivityHistoryListBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_history_list_0".equals(tag)) {
            return new ActivityHistoryListBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/activity_history_list_0".equals(tag)) {
            return new ActivityHistoryListBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_history_list is invalid. Received: " + tag);
        }
        // Three folders, with land tested first. The default-folder tag matches only on the third
        // test and builds ActivityHomeBindingImpl. "layout/fragment_home_0" is rejected because it
        // names the other home layout.
        case  LAYOUT_ACTIVITYHOME: {
          if("layout-land/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingSw600dpLandImpl(component, view);
          }
          if("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        // Three folders. The layout name is spelled "challeng" in every tag string, so a tag
        // spelled "challenge" would fail all three tests.
        case  LAYOUT_ACTIVITYKNOWLEDGECHALLENG: {
          if("layout/activity_knowledge_challeng_0".equals(tag)) {
            return new ActivityKnowledgeChallengBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_knowledge_challeng_0".equals(tag)) {
            return new ActivityKnowledgeChallengBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/activity_knowledge_challeng_0".equals(tag)) {
            return new ActivityKnowledgeChallengBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_knowledge_challeng is invalid. Received: " + tag);
        }
        // Three folders, with sw600dp-land first, then land, then default. Each reached test is an
        // exact equals, so only the matching folder's class is built.
        case  LAYOUT_ACTIVITYLISTENDETAIL: {
          if("layout-sw600dp-land/activity_listen_detail_0".equals(tag)) {
            return new ActivityListenDetailBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/activity_listen_detail_0".equals(tag)) {
            return new ActivityListenDetailBindingLandImpl(component, view);
          }
          if("layout/activity_listen_detail_0".equals(tag)) {
            return new ActivityListenDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_listen_detail is invalid. Received: " + tag);
        }
        // Two folders, default then land. A sw600dp-land tag for this layout is not accepted and
        // throws.
        case  LAYOUT_ACTIVITYLOGINPHONE: {
          if("layout/activity_login_phone_0".equals(tag)) {
            return new ActivityLoginPhoneBindingImpl(component, view);
          }
          if("layout-land/activity_login_phone_0".equals(tag)) {
            return new ActivityLoginPhoneBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_phone is invalid. Received: " + tag);
        }
        // Three folders. "layout-land/activity_modify_0" fails the sw600dp-land and default tests
        // and builds ActivityModifyBindingLandImpl on the third.
        case  LAYOUT_ACTIVITYMODIFY: {
          if("layout-sw600dp-land/activity_modify_0".equals(tag)) {
            return new ActivityModifyBindingSw600dpLandImpl(component, view);
          }
          if("layout/activity_modify_0".equals(tag)) {
            return new ActivityModifyBindingImpl(component, view);
          }
          if("layout-land/activity_modify_0".equals(tag)) {
            return new ActivityModifyBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_modify is invalid. Received: " + tag);
        }
        // Three folders for the order screen. A row tag from the item_order layout with this id
        // fails all three tests, because the names differ.
        case  LAYOUT_ACTIVITYORDER: {
          if("layout/activity_order_0".equals(tag)) {
            return new ActivityOrderBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_order_0".equals(tag)) {
            return new ActivityOrderBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/activity_order_0".equals(tag)) {
            return new ActivityOrderBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order is invalid. Received: " + tag);
        }
        // Three folders, with land, then sw600dp-land, then default. The default tag is the last
        // one tried, but exact matching makes that order irrelevant.
        case  LAYOUT_ACTIVITYPURCHASE: {
          if("layout-land/activity_purchase_0".equals(tag)) {
            return new ActivityPurchaseBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/activity_purchase_0".equals(tag)) {
            return new ActivityPurchaseBindingSw600dpLandImpl(component, view);
          }
          if("layout/activity_purchase_0".equals(tag)) {
            return new ActivityPurchaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_purchase is invalid. Received: " + tag);
        }
        // Three folders. For "layout-sw600dp-land/activity_read_detail_0" the land test fails
        // first, and the second test builds ActivityReadDetailBindingSw600dpLandImpl.
        case  LAYOUT_ACTIVITYREADDETAIL: {
          if("layout-land/activity_read_detail_0".equals(tag)) {
            return new ActivityReadDetailBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/activity_read_detail_0".equals(tag)) {
            return new ActivityReadDetailBindingSw600dpLandImpl(component, view);
          }
          if("layout/activity_read_detail_0".equals(tag)) {
            return new ActivityReadDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_read_detail is invalid. Received: " + tag);
        }
        // Three folders. Only the three activity_read_history tags pass here, so a tag for
        // activity_history_list throws even with a matching folder.
        case  LAYOUT_ACTIVITYREADHISTORY: {
          if("layout-sw600dp-land/activity_read_history_0".equals(tag)) {
            return new ActivityReadHistoryBindingSw600dpLandImpl(component, view);
          }
          if("layout/activity_read_history_0".equals(tag)) {
            return new ActivityReadHistoryBindingImpl(component, view);
          }
          if("layout-land/activity_read_history_0".equals(tag)) {
            return new ActivityReadHistoryBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_read_history is invalid. Received: " + tag);
        }
        // Three folders, with land first. A tag whose folder and name both match, such as
        // "layout/activity_read_report_0", reaches ActivityReadReportBindingImpl on the third
        // test.
        case  LAYOUT_ACTIVITYREADREPORT: {
          if("layout-land/activity_read_report_0".equals(tag)) {
            return new ActivityReadReportBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/activity_read_report_0".equals(tag)) {
            return new ActivityReadReportBindingSw600dpLandImpl(component, view);
          }
          if("layout/activity_read_report_0".equals(tag)) {
            return new ActivityReadReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_read_report is invalid. Received: " + tag);
        }
        // Three folders, unlike dialog_redeem_vip, which has only two. A sw600dp-land tag is
        // accepted for this layout but would be rejected for the dialog.
        case  LAYOUT_ACTIVITYREDEEMVIP: {
          if("layout/activity_redeem_vip_0".equals(tag)) {
            return new ActivityRedeemVipBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_redeem_vip_0".equals(tag)) {
            return new ActivityRedeemVipBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/activity_redeem_vip_0".equals(tag)) {
            return new ActivityRedeemVipBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_redeem_vip is invalid. Received: " + tag);
        }
        // Two folders, land then default. A sw600dp-land tag for this layout reaches the throw.
        case  LAYOUT_ACTIVITYREGISTER: {
          if("layout-land/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingLandImpl(component, view);
          }
          if("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        // Two folders, default then land. Any other string, including one for another folder,
        // raises IllegalArgumentException that names the received tag.
        case  LAYOUT_ACTIVITYSETTING: {
          if("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          if("layout-land/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        // The match is exact, not by prefix, so "layout/activity_treasury_detail_0" does not equal
        // "layout/activity_treasury_0" and cannot be taken for this layout. It belongs to the next
        // case.
        case  LAYOUT_ACTIVITYTREASURY: {
          if("layout/activity_treasury_0".equals(tag)) {
            return new ActivityTreasuryBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_treasury_0".equals(tag)) {
            return new ActivityTreasuryBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/activity_treasury_0".equals(tag)) {
            return new ActivityTreasuryBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_treasury is invalid. Received: " + tag);
        }
        // Three folders, with land first, then default, then sw600dp-land. The sw600dp-land tag
        // needs all three tests before ActivityTreasuryDetailBindingSw600dpLandImpl is built.
        case  LAYOUT_ACTIVITYTREASURYDETAIL: {
          if("layout-land/activity_treasury_detail_0".equals(tag)) {
            return new ActivityTreasuryDetailBindingLandImpl(component, view);
          }
          if("layout/activity_treasury_detail_0".equals(tag)) {
            return new ActivityTreasuryDetailBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_treasury_detail_0".equals(tag)) {
            return new ActivityTreasuryDetailBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_treasury_detail is invalid. Received: " + tag);
        }
        // Three folders. "layout-land/activity_unit_summary_0" fails the default and sw600dp-land
        // tests and builds the Land class on the third.
        case  LAYOUT_ACTIVITYUNITSUMMARY: {
          if("layout/activity_unit_summary_0".equals(tag)) {
            return new ActivityUnitSummaryBindingImpl(component, view);
          }
          if("layout-sw600dp-land/activity_unit_summary_0".equals(tag)) {
            return new ActivityUnitSummaryBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/activity_unit_summary_0".equals(tag)) {
            return new ActivityUnitSummaryBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_unit_summary is invalid. Received: " + tag);
        }
        // Two folders, default then land. A sw600dp-land tag for the title bar has no branch and
        // throws.
        case  LAYOUT_BASETITLEBAR: {
          if("layout/base_title_bar_0".equals(tag)) {
            return new BaseTitleBarBindingImpl(component, view);
          }
          if("layout-land/base_title_bar_0".equals(tag)) {
            return new BaseTitleBarBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for base_title_bar is invalid. Received: " + tag);
        }
        // Three folders, with default, then sw600dp-land, then land. The land class is built only
        // after both other strings fail to match.
        case  LAYOUT_DIALOGPHRASE: {
          if("layout/dialog_phrase_0".equals(tag)) {
            return new DialogPhraseBindingImpl(component, view);
          }
          if("layout-sw600dp-land/dialog_phrase_0".equals(tag)) {
            return new DialogPhraseBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/dialog_phrase_0".equals(tag)) {
            return new DialogPhraseBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_phrase is invalid. Received: " + tag);
        }
        // Two folders, land then default. Unlike activity_redeem_vip, this dialog has no
        // sw600dp-land branch, so that folder's tag throws here.
        case  LAYOUT_DIALOGREDEEMVIP: {
          if("layout-land/dialog_redeem_vip_0".equals(tag)) {
            return new DialogRedeemVipBindingLandImpl(component, view);
          }
          if("layout/dialog_redeem_vip_0".equals(tag)) {
            return new DialogRedeemVipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_redeem_vip is invalid. Received: " + tag);
        }
        // Two folders, land then default. A tag from any other folder or layout ends in
        // IllegalArgumentException.
        case  LAYOUT_DIALOGWXSHARE: {
          if("layout-land/dialog_wx_share_0".equals(tag)) {
            return new DialogWxShareBindingLandImpl(component, view);
          }
          if("layout/dialog_wx_share_0".equals(tag)) {
            return new DialogWxShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_wx_share is invalid. Received: " + tag);
        }
        // Three folders, with sw600dp-land tested first. This case is separate from
        // activity_guide_answer, whose tags compare false here.
        case  LAYOUT_FRAGMENTGUIDEANSWER: {
          if("layout-sw600dp-land/fragment_guide_answer_0".equals(tag)) {
            return new FragmentGuideAnswerBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/fragment_guide_answer_0".equals(tag)) {
            return new FragmentGuideAnswerBindingLandImpl(component, view);
          }
          if("layout/fragment_guide_answer_0".equals(tag)) {
            return new FragmentGuideAnswerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_guide_answer is invalid. Received: " + tag);
        }
        // Three folders, with default first. "layout/activity_home_0" sent with this layout id
        // fails all three tests because the layout name differs.
        case  LAYOUT_FRAGMENTHOME: {
          if("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          if("layout-land/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        // Three folders. For "layout-land/fragment_mine_0" the default and sw600dp-land tests
        // fail, and the third test builds FragmentMineBindingLandImpl.
        case  LAYOUT_FRAGMENTMINE: {
          if("layout/fragment_mine_0".equals(tag)) {
            return new FragmentMineBindingImpl(component, view);
          }
          if("layout-sw600dp-land/fragment_mine_0".equals(tag)) {
            return new FragmentMineBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/fragment_mine_0".equals(tag)) {
            return new FragmentMineBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mine is invalid. Received: " + tag);
        }
        // Three folders, with default, then land, then sw600dp-land. The widest folder's tag is
        // checked last, with the same result as any other order.
        case  LAYOUT_ITEMANNOTATIONWORD: {
          if("layout/item_annotation_word_0".equals(tag)) {
            return new ItemAnnotationWordBindingImpl(component, view);
          }
          if("layout-land/item_annotation_word_0".equals(tag)) {
            return new ItemAnnotationWordBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/item_annotation_word_0".equals(tag)) {
            return new ItemAnnotationWordBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_annotation_word is invalid. Received: " + tag);
        }
        // Three folders. A sw600dp-land tag matches on the second test and builds
        // ItemChapterDetailListBindingSw600dpLandImpl.
        case  LAYOUT_ITEMCHAPTERDETAILLIST: {
          if("layout/item_chapter_detail_list_0".equals(tag)) {
            return new ItemChapterDetailListBindingImpl(component, view);
          }
          if("layout-sw600dp-land/item_chapter_detail_list_0".equals(tag)) {
            return new ItemChapterDetailListBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/item_chapter_detail_list_0".equals(tag)) {
            return new ItemChapterDetailListBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_chapter_detail_list is invalid. Received: " + tag);
        }
        // Two folders only. "layout/item_content_footer_0" does not equal "layout/item_content_0",
        // so footer tags never reach this case's classes, and a sw600dp-land tag for item_content
        // throws.
        case  LAYOUT_ITEMCONTENT: {
          if("layout/item_content_0".equals(tag)) {
            return new ItemContentBindingImpl(component, view);
          }
          if("layout-land/item_content_0".equals(tag)) {
            return new ItemContentBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_content is invalid. Received: " + tag);
        }
        // Three folders, one more than item_content. The sw600dp-land tag for the footer is
        // accepted here even though item_content has no such branch.
        case  LAYOUT_ITEMCONTENTFOOTER: {
          if("layout/item_content_footer_0".equals(tag)) {
            return new ItemContentFooterBindingImpl(component, view);
          }
          if("layout-sw600dp-land/item_content_footer_0".equals(tag)) {
            return new ItemContentFooterBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/item_content_footer_0".equals(tag)) {
            return new ItemContentFooterBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_content_footer is invalid. Received: " + tag);
        }
        // Three folders, with default first, then land, then sw600dp-land. A tag for another item
        // layout with this id throws.
        case  LAYOUT_ITEMGOOD: {
          if("layout/item_good_0".equals(tag)) {
            return new ItemGoodBindingImpl(component, view);
          }
          if("layout-land/item_good_0".equals(tag)) {
            return new ItemGoodBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/item_good_0".equals(tag)) {
            return new ItemGoodBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_good is invalid. Received: " + tag);
        }
        // Three folders. For "layout-land/item_guide_option_0" the default test fails and the
        // second test builds ItemGuideOptionBindingLandImpl.
        case  LAYOUT_ITEMGUIDEOPTION: {
          if("layout/item_guide_option_0".equals(tag)) {
            return new ItemGuideOptionBindingImpl(component, view);
          }
          if("layout-land/item_guide_option_0".equals(tag)) {
            return new ItemGuideOptionBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/item_guide_option_0".equals(tag)) {
            return new ItemGuideOptionBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_guide_option is invalid. Received: " + tag);
        }
        // Three folders, with sw600dp-land first. The layout name "h_chapter" is used as it stands
        // in every tag compared here.
        case  LAYOUT_ITEMHCHAPTER: {
          if("layout-sw600dp-land/item_h_chapter_0".equals(tag)) {
            return new ItemHChapterBindingSw600dpLandImpl(component, view);
          }
          if("layout/item_h_chapter_0".equals(tag)) {
            return new ItemHChapterBindingImpl(component, view);
          }
          if("layout-land/item_h_chapter_0".equals(tag)) {
            return new ItemHChapterBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_h_chapter is invalid. Received: " + tag);
        }
        // Three folders. Tags for activity_history_list are rejected here, and the
        // item_history_list tags are rejected in that activity's case.
        case  LAYOUT_ITEMHISTORYLIST: {
          if("layout-sw600dp-land/item_history_list_0".equals(tag)) {
            return new ItemHistoryListBindingSw600dpLandImpl(component, view);
          }
          if("layout/item_history_list_0".equals(tag)) {
            return new ItemHistoryListBindingImpl(component, view);
          }
          if("layout-land/item_history_list_0".equals(tag)) {
            return new ItemHistoryListBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_list is invalid. Received: " + tag);
        }
        // Three folders, using the same "challeng" spelling as the activity case.
        // "layout/item_knowledge_challeng_0" builds ItemKnowledgeChallengBindingImpl on the first
        // test.
        case  LAYOUT_ITEMKNOWLEDGECHALLENG: {
          if("layout/item_knowledge_challeng_0".equals(tag)) {
            return new ItemKnowledgeChallengBindingImpl(component, view);
          }
          if("layout-sw600dp-land/item_knowledge_challeng_0".equals(tag)) {
            return new ItemKnowledgeChallengBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/item_knowledge_challeng_0".equals(tag)) {
            return new ItemKnowledgeChallengBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_knowledge_challeng is invalid. Received: " + tag);
        }
        // Three folders, with land, then sw600dp-land, then default. "layout/item_order_0" reaches
        // ItemOrderBindingImpl on the third test.
        case  LAYOUT_ITEMORDER: {
          if("layout-land/item_order_0".equals(tag)) {
            return new ItemOrderBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/item_order_0".equals(tag)) {
            return new ItemOrderBindingSw600dpLandImpl(component, view);
          }
          if("layout/item_order_0".equals(tag)) {
            return new ItemOrderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_order is invalid. Received: " + tag);
        }
        // Three folders. A land tag passes only the third test and builds
        // ItemParagraphContentBindingLandImpl.
        case  LAYOUT_ITEMPARAGRAPHCONTENT: {
          if("layout-sw600dp-land/item_paragraph_content_0".equals(tag)) {
            return new ItemParagraphContentBindingSw600dpLandImpl(component, view);
          }
          if("layout/item_paragraph_content_0".equals(tag)) {
            return new ItemParagraphContentBindingImpl(component, view);
          }
          if("layout-land/item_paragraph_content_0".equals(tag)) {
            return new ItemParagraphContentBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_paragraph_content is invalid. Received: " + tag);
        }
        // Three folders, with sw600dp-land, then land, then default. Exact matching means at most
        // one constructor runs per call.
        case  LAYOUT_ITEMPLAYLISTSONG: {
          if("layout-sw600dp-land/item_playlist_song_0".equals(tag)) {
            return new ItemPlaylistSongBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/item_playlist_song_0".equals(tag)) {
            return new ItemPlaylistSongBindingLandImpl(component, view);
          }
          if("layout/item_playlist_song_0".equals(tag)) {
            return new ItemPlaylistSongBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_playlist_song is invalid. Received: " + tag);
        }
        // Three folders. "layout-sw600dp-land/item_question_select_0" matches on the first test,
        // and other strings fall through to the throw.
        case  LAYOUT_ITEMQUESTIONSELECT: {
          if("layout-sw600dp-land/item_question_select_0".equals(tag)) {
            return new ItemQuestionSelectBindingSw600dpLandImpl(component, view);
          }
          if("layout/item_question_select_0".equals(tag)) {
            return new ItemQuestionSelectBindingImpl(component, view);
          }
          if("layout-land/item_question_select_0".equals(tag)) {
            return new ItemQuestionSelectBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_question_select is invalid. Received: " + tag);
        }
        // Three folders, with land first. For the default-folder tag, both other tests fail first,
        // then ItemShutdownOptionBindingImpl is built.
        case  LAYOUT_ITEMSHUTDOWNOPTION: {
          if("layout-land/item_shutdown_option_0".equals(tag)) {
            return new ItemShutdownOptionBindingLandImpl(component, view);
          }
          if("layout-sw600dp-land/item_shutdown_option_0".equals(tag)) {
            return new ItemShutdownOptionBindingSw600dpLandImpl(component, view);
          }
          if("layout/item_shutdown_option_0".equals(tag)) {
            return new ItemShutdownOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_shutdown_option is invalid. Received: " + tag);
        }
        // Three folders. For "layout-land/item_story_0" the default and sw600dp-land tests fail,
        // and the third builds ItemStoryBindingLandImpl.
        case  LAYOUT_ITEMSTORY: {
          if("layout/item_story_0".equals(tag)) {
            return new ItemStoryBindingImpl(component, view);
          }
          if("layout-sw600dp-land/item_story_0".equals(tag)) {
            return new ItemStoryBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/item_story_0".equals(tag)) {
            return new ItemStoryBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_story is invalid. Received: " + tag);
        }
        // Three folders, with sw600dp-land, then land, then default. Any tag outside these three
        // throws with its value in the message.
        case  LAYOUT_ITEMTREASURY: {
          if("layout-sw600dp-land/item_treasury_0".equals(tag)) {
            return new ItemTreasuryBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/item_treasury_0".equals(tag)) {
            return new ItemTreasuryBindingLandImpl(component, view);
          }
          if("layout/item_treasury_0".equals(tag)) {
            return new ItemTreasuryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_treasury is invalid. Received: " + tag);
        }
        // One folder only. The sole accepted tag names the land folder, and it builds
        // PopupVoiceBindingImpl, the one class imported for this layout. The default-folder tag,
        // "layout/popup_voice_0", is rejected with IllegalArgumentException.
        case  LAYOUT_POPUPVOICE: {
          if("layout-land/popup_voice_0".equals(tag)) {
            return new PopupVoiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for popup_voice is invalid. Received: " + tag);
        }
        // Three folders. "layout-sw600dp-land/view_read_setting_0" fails the default test and
        // builds ViewReadSettingBindingSw600dpLandImpl on the second.
        case  LAYOUT_VIEWREADSETTING: {
          if("layout/view_read_setting_0".equals(tag)) {
            return new ViewReadSettingBindingImpl(component, view);
          }
          if("layout-sw600dp-land/view_read_setting_0".equals(tag)) {
            return new ViewReadSettingBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/view_read_setting_0".equals(tag)) {
            return new ViewReadSettingBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_read_setting is invalid. Received: " + tag);
        }
        // One folder only, the default one. A land-folder tag for this layout throws, unlike most
        // layouts here, which also accept land.
        case  LAYOUT_VIEWRECORD: {
          if("layout/view_record_0".equals(tag)) {
            return new ViewRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_record is invalid. Received: " + tag);
        }
        // Three folders, with default first. For the land tag, the default and sw600dp-land tests
        // fail, and the third builds ViewUserInfoBindingLandImpl.
        case  LAYOUT_VIEWUSERINFO: {
          if("layout/view_user_info_0".equals(tag)) {
            return new ViewUserInfoBindingImpl(component, view);
          }
          if("layout-sw600dp-land/view_user_info_0".equals(tag)) {
            return new ViewUserInfoBindingSw600dpLandImpl(component, view);
          }
          if("layout-land/view_user_info_0".equals(tag)) {
            return new ViewUserInfoBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_user_info is invalid. Received: " + tag);
        }
        // Three folders, separate from popup_voice's single land tag. "layout-land/view_voice_0"
        // builds ViewVoiceBindingLandImpl on the first test.
        case  LAYOUT_VIEWVOICE: {
          if("layout-land/view_voice_0".equals(tag)) {
            return new ViewVoiceBindingLandImpl(component, view);
          }
          if("layout/view_voice_0".equals(tag)) {
            return new ViewVoiceBindingImpl(component, view);
          }
          if("layout-sw600dp-land/view_voice_0".equals(tag)) {
            return new ViewVoiceBindingSw600dpLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_voice is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id has no internal number, since every owned layout returns or
    // throws inside its case. The null result means this mapper has no binding for the id.
    return null;
  }

  /**
   * Version for a layout whose root is several views. The first view's tag is checked the same
   * way, but the switch has no cases, so for this module a call that passes the tag check returns
   * null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array has no first view to read a tag from, so it returns null before any
    // lookup. Without this test, views[0] on an empty array would throw
    // ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    // This is the same translation as in the single-view method. An id with no entry gives 0 and
    // skips to the final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      // A module layout whose first view has no tag still fails here, even though the empty switch
      // would return null anyway. So a missing tag on an owned layout is reported by both
      // getDataBinder forms.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch is empty, so no layout of this module is built from several root views. Every
      // owned layout with a tagged first view leaves the switch and returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Turns a folder-qualified tag back into its layout resource id, and every tag of one layout
   * gives the same id. For example, "layout-land/item_story_0" and
   * "layout-sw600dp-land/item_story_0" both give R.layout.item_story.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is touched, so a null query does not cause
    // InnerLayoutIdLookup to be initialized.
    if (tag == null) {
      return 0;
    }
    // The first non-null tag triggers class initialization of InnerLayoutIdLookup, which builds
    // its map, and later calls only read it. The lookup is exact: "layout/item_story_1", or the
    // right name with a folder the layout lacks, gives null.
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag maps to 0, the same value as a null tag. Without the null check, unboxing the
    // missing Integer would throw NullPointerException.
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * Maps a variable id to its name: 0 gives "_all", 1 gives "viewModel", and any other id gives
   * null, which is SparseArray's result for a missing key. Reading sKeys here is what first
   * initializes InnerBrLookup.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Returns the mappers this one lists as dependencies, in the order they are added. Each call
   * creates a new list and three new mapper objects, so callers do not share instances through
   * this method.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 equals the number of adds below, so the list does not grow while it is
    // filled.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    // The mapper class from the androidx data binding base adapters package.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The mapper class from the com.drake.brv package, created by its fully qualified name because
    // its simple name clashes with this class's.
    result.add(new com.drake.brv.DataBinderMapperImpl());
    // The mapper from the com.lorrarex.common module.
    result.add(new com.lorrarex.common.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the variable names behind convertBrIdToString. As a nested class, it is initialized only
   * when sKeys is first read, so the names are built on the first conversion.
   */
  private static class InnerBrLookup {
    /**
     * Sized for the two names put in the block below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Keys are variable ids and values are their names. SparseArray.put replaces an existing
      // key, so putting an id twice would keep only the later name.
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Holds the tag-to-layout-id map for getLayoutId. It is built on the first access to sKeys, not
   * when DataBinderMapperImpl itself is initialized.
   */
  private static class InnerLayoutIdLookup {
    /**
     * 149 is the exact number of tags put below: 41 layouts with three folders, 12 with two and 2
     * with one, and 3 times 41 plus 2 times 12 plus 2 is 149. With the default load factor of
     * 0.75, HashMap rounds this capacity up to a 256-slot table that holds up to 192 entries
     * before resizing, so filling it never rehashes.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(149);

    static {
      // Each tag must be spelled exactly as in getDataBinder's matching test and map to the layout
      // id of that case. A tag present in the switch but not here would still build a binding, yet
      // getLayoutId would return 0 for it.
      sKeys.put("layout-land/activity_account_manager_0", R.layout.activity_account_manager);
      sKeys.put("layout/activity_account_manager_0", R.layout.activity_account_manager);
      sKeys.put("layout-land/activity_challenge_0", R.layout.activity_challenge);
      sKeys.put("layout/activity_challenge_0", R.layout.activity_challenge);
      sKeys.put("layout-sw600dp-land/activity_challenge_0", R.layout.activity_challenge);
      sKeys.put("layout-land/activity_challenge_report_0", R.layout.activity_challenge_report);
      sKeys.put("layout/activity_challenge_report_0", R.layout.activity_challenge_report);
      sKeys.put("layout-sw600dp-land/activity_challenge_report_0", R.layout.activity_challenge_report);
      sKeys.put("layout/activity_chapter_detail_0", R.layout.activity_chapter_detail);
      sKeys.put("layout-land/activity_chapter_detail_0", R.layout.activity_chapter_detail);
      sKeys.put("layout-sw600dp-land/activity_chapter_detail_0", R.layout.activity_chapter_detail);
      sKeys.put("layout-land/activity_common_web_0", R.layout.activity_common_web);
      sKeys.put("layout/activity_common_web_0", R.layout.activity_common_web);
      sKeys.put("layout/activity_country_code_0", R.layout.activity_country_code);
      sKeys.put("layout-land/activity_country_code_0", R.layout.activity_country_code);
      sKeys.put("layout-land/activity_deviceinfo_0", R.layout.activity_deviceinfo);
      sKeys.put("layout/activity_deviceinfo_0", R.layout.activity_deviceinfo);
      sKeys.put("layout/activity_dialog_add_tutor_0", R.layout.activity_dialog_add_tutor);
      sKeys.put("layout-land/activity_dialog_add_tutor_0", R.layout.activity_dialog_add_tutor);
      sKeys.put("layout-sw600dp-land/activity_growth_record_0", R.layout.activity_growth_record);
      sKeys.put("layout/activity_growth_record_0", R.layout.activity_growth_record);
      sKeys.put("layout-land/activity_growth_record_0", R.layout.activity_growth_record);
      sKeys.put("layout-sw600dp-land/activity_guide_answer_0", R.layout.activity_guide_answer);
      sKeys.put("layout/activity_guide_answer_0", R.layout.activity_guide_answer);
      sKeys.put("layout-land/activity_guide_answer_0", R.layout.activity_guide_answer);
      sKeys.put("layout/activity_history_list_0", R.layout.activity_history_list);
      sKeys.put("layout-sw600dp-land/activity_history_list_0", R.layout.activity_history_list);
      sKeys.put("layout-land/activity_history_list_0", R.layout.activity_history_list);
      sKeys.put("layout-land/activity_home_0", R.layout.activity_home);
      sKeys.put("layout-sw600dp-land/activity_home_0", R.layout.activity_home);
      sKeys.put("layout/activity_home_0", R.layout.activity_home);
      sKeys.put("layout/activity_knowledge_challeng_0", R.layout.activity_knowledge_challeng);
      sKeys.put("layout-sw600dp-land/activity_knowledge_challeng_0", R.layout.activity_knowledge_challeng);
      sKeys.put("layout-land/activity_knowledge_challeng_0", R.layout.activity_knowledge_challeng);
      sKeys.put("layout-sw600dp-land/activity_listen_detail_0", R.layout.activity_listen_detail);
      sKeys.put("layout-land/activity_listen_detail_0", R.layout.activity_listen_detail);
      sKeys.put("layout/activity_listen_detail_0", R.layout.activity_listen_detail);
      sKeys.put("layout/activity_login_phone_0", R.layout.activity_login_phone);
      sKeys.put("layout-land/activity_login_phone_0", R.layout.activity_login_phone);
      sKeys.put("layout-sw600dp-land/activity_modify_0", R.layout.activity_modify);
      sKeys.put("layout/activity_modify_0", R.layout.activity_modify);
      sKeys.put("layout-land/activity_modify_0", R.layout.activity_modify);
      sKeys.put("layout/activity_order_0", R.layout.activity_order);
      sKeys.put("layout-sw600dp-land/activity_order_0", R.layout.activity_order);
      sKeys.put("layout-land/activity_order_0", R.layout.activity_order);
      sKeys.put("layout-land/activity_purchase_0", R.layout.activity_purchase);
      sKeys.put("layout-sw600dp-land/activity_purchase_0", R.layout.activity_purchase);
      sKeys.put("layout/activity_purchase_0", R.layout.activity_purchase);
      sKeys.put("layout-land/activity_read_detail_0", R.layout.activity_read_detail);
      sKeys.put("layout-sw600dp-land/activity_read_detail_0", R.layout.activity_read_detail);
      sKeys.put("layout/activity_read_detail_0", R.layout.activity_read_detail);
      sKeys.put("layout-sw600dp-land/activity_read_history_0", R.layout.activity_read_history);
      sKeys.put("layout/activity_read_history_0", R.layout.activity_read_history);
      sKeys.put("layout-land/activity_read_history_0", R.layout.activity_read_history);
      sKeys.put("layout-land/activity_read_report_0", R.layout.activity_read_report);
      sKeys.put("layout-sw600dp-land/activity_read_report_0", R.layout.activity_read_report);
      sKeys.put("layout/activity_read_report_0", R.layout.activity_read_report);
      sKeys.put("layout/activity_redeem_vip_0", R.layout.activity_redeem_vip);
      sKeys.put("layout-sw600dp-land/activity_redeem_vip_0", R.layout.activity_redeem_vip);
      sKeys.put("layout-land/activity_redeem_vip_0", R.layout.activity_redeem_vip);
      sKeys.put("layout-land/activity_register_0", R.layout.activity_register);
      sKeys.put("layout/activity_register_0", R.layout.activity_register);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout-land/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_treasury_0", R.layout.activity_treasury);
      sKeys.put("layout-sw600dp-land/activity_treasury_0", R.layout.activity_treasury);
      sKeys.put("layout-land/activity_treasury_0", R.layout.activity_treasury);
      sKeys.put("layout-land/activity_treasury_detail_0", R.layout.activity_treasury_detail);
      sKeys.put("layout/activity_treasury_detail_0", R.layout.activity_treasury_detail);
      sKeys.put("layout-sw600dp-land/activity_treasury_detail_0", R.layout.activity_treasury_detail);
      sKeys.put("layout/activity_unit_summary_0", R.layout.activity_unit_summary);
      sKeys.put("layout-sw600dp-land/activity_unit_summary_0", R.layout.activity_unit_summary);
      sKeys.put("layout-land/activity_unit_summary_0", R.layout.activity_unit_summary);
      sKeys.put("layout/base_title_bar_0", R.layout.base_title_bar);
      sKeys.put("layout-land/base_title_bar_0", R.layout.base_title_bar);
      sKeys.put("layout/dialog_phrase_0", R.layout.dialog_phrase);
      sKeys.put("layout-sw600dp-land/dialog_phrase_0", R.layout.dialog_phrase);
      sKeys.put("layout-land/dialog_phrase_0", R.layout.dialog_phrase);
      sKeys.put("layout-land/dialog_redeem_vip_0", R.layout.dialog_redeem_vip);
      sKeys.put("layout/dialog_redeem_vip_0", R.layout.dialog_redeem_vip);
      sKeys.put("layout-land/dialog_wx_share_0", R.layout.dialog_wx_share);
      sKeys.put("layout/dialog_wx_share_0", R.layout.dialog_wx_share);
      sKeys.put("layout-sw600dp-land/fragment_guide_answer_0", R.layout.fragment_guide_answer);
      sKeys.put("layout-land/fragment_guide_answer_0", R.layout.fragment_guide_answer);
      sKeys.put("layout/fragment_guide_answer_0", R.layout.fragment_guide_answer);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout-land/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout-sw600dp-land/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_mine_0", R.layout.fragment_mine);
      sKeys.put("layout-sw600dp-land/fragment_mine_0", R.layout.fragment_mine);
      sKeys.put("layout-land/fragment_mine_0", R.layout.fragment_mine);
      sKeys.put("layout/item_annotation_word_0", R.layout.item_annotation_word);
      sKeys.put("layout-land/item_annotation_word_0", R.layout.item_annotation_word);
      sKeys.put("layout-sw600dp-land/item_annotation_word_0", R.layout.item_annotation_word);
      sKeys.put("layout/item_chapter_detail_list_0", R.layout.item_chapter_detail_list);
      sKeys.put("layout-sw600dp-land/item_chapter_detail_list_0", R.layout.item_chapter_detail_list);
      sKeys.put("layout-land/item_chapter_detail_list_0", R.layout.item_chapter_detail_list);
      sKeys.put("layout/item_content_0", R.layout.item_content);
      sKeys.put("layout-land/item_content_0", R.layout.item_content);
      sKeys.put("layout/item_content_footer_0", R.layout.item_content_footer);
      sKeys.put("layout-sw600dp-land/item_content_footer_0", R.layout.item_content_footer);
      sKeys.put("layout-land/item_content_footer_0", R.layout.item_content_footer);
      sKeys.put("layout/item_good_0", R.layout.item_good);
      sKeys.put("layout-land/item_good_0", R.layout.item_good);
      sKeys.put("layout-sw600dp-land/item_good_0", R.layout.item_good);
      sKeys.put("layout/item_guide_option_0", R.layout.item_guide_option);
      sKeys.put("layout-land/item_guide_option_0", R.layout.item_guide_option);
      sKeys.put("layout-sw600dp-land/item_guide_option_0", R.layout.item_guide_option);
      sKeys.put("layout-sw600dp-land/item_h_chapter_0", R.layout.item_h_chapter);
      sKeys.put("layout/item_h_chapter_0", R.layout.item_h_chapter);
      sKeys.put("layout-land/item_h_chapter_0", R.layout.item_h_chapter);
      sKeys.put("layout-sw600dp-land/item_history_list_0", R.layout.item_history_list);
      sKeys.put("layout/item_history_list_0", R.layout.item_history_list);
      sKeys.put("layout-land/item_history_list_0", R.layout.item_history_list);
      sKeys.put("layout/item_knowledge_challeng_0", R.layout.item_knowledge_challeng);
      sKeys.put("layout-sw600dp-land/item_knowledge_challeng_0", R.layout.item_knowledge_challeng);
      sKeys.put("layout-land/item_knowledge_challeng_0", R.layout.item_knowledge_challeng);
      sKeys.put("layout-land/item_order_0", R.layout.item_order);
      sKeys.put("layout-sw600dp-land/item_order_0", R.layout.item_order);
      sKeys.put("layout/item_order_0", R.layout.item_order);
      sKeys.put("layout-sw600dp-land/item_paragraph_content_0", R.layout.item_paragraph_content);
      sKeys.put("layout/item_paragraph_content_0", R.layout.item_paragraph_content);
      sKeys.put("layout-land/item_paragraph_content_0", R.layout.item_paragraph_content);
      sKeys.put("layout-sw600dp-land/item_playlist_song_0", R.layout.item_playlist_song);
      sKeys.put("layout-land/item_playlist_song_0", R.layout.item_playlist_song);
      sKeys.put("layout/item_playlist_song_0", R.layout.item_playlist_song);
      sKeys.put("layout-sw600dp-land/item_question_select_0", R.layout.item_question_select);
      sKeys.put("layout/item_question_select_0", R.layout.item_question_select);
      sKeys.put("layout-land/item_question_select_0", R.layout.item_question_select);
      sKeys.put("layout-land/item_shutdown_option_0", R.layout.item_shutdown_option);
      sKeys.put("layout-sw600dp-land/item_shutdown_option_0", R.layout.item_shutdown_option);
      sKeys.put("layout/item_shutdown_option_0", R.layout.item_shutdown_option);
      sKeys.put("layout/item_story_0", R.layout.item_story);
      sKeys.put("layout-sw600dp-land/item_story_0", R.layout.item_story);
      sKeys.put("layout-land/item_story_0", R.layout.item_story);
      sKeys.put("layout-sw600dp-land/item_treasury_0", R.layout.item_treasury);
      sKeys.put("layout-land/item_treasury_0", R.layout.item_treasury);
      sKeys.put("layout/item_treasury_0", R.layout.item_treasury);
      // popup_voice has only its land-folder tag, matching its single branch in getDataBinder.
      // "layout/popup_voice_0" is absent, so getLayoutId returns 0 for it.
      sKeys.put("layout-land/popup_voice_0", R.layout.popup_voice);
      sKeys.put("layout/view_read_setting_0", R.layout.view_read_setting);
      sKeys.put("layout-sw600dp-land/view_read_setting_0", R.layout.view_read_setting);
      sKeys.put("layout-land/view_read_setting_0", R.layout.view_read_setting);
      // view_record has only its default-folder tag, so a land-folder tag for it returns 0 from
      // getLayoutId, just as it throws in getDataBinder.
      sKeys.put("layout/view_record_0", R.layout.view_record);
      sKeys.put("layout/view_user_info_0", R.layout.view_user_info);
      sKeys.put("layout-sw600dp-land/view_user_info_0", R.layout.view_user_info);
      sKeys.put("layout-land/view_user_info_0", R.layout.view_user_info);
      sKeys.put("layout-land/view_voice_0", R.layout.view_voice);
      sKeys.put("layout/view_voice_0", R.layout.view_voice);
      // Last of the 149 puts. The entries are grouped by layout in the same order as the switch
      // cases, which makes it easier to check each group against its case.
      sKeys.put("layout-sw600dp-land/view_voice_0", R.layout.view_voice);
    }
  }
}
