/*
 * Runs a horse-race pairing bet screen: it loads one race's horses and odds, lets the user pair a
 * dan horse with jiao horses or take every pair at once, and keeps the resulting bets in
 * mBettingLists, which the bet dialog's list adapter displays. A load goes through the PaiWei
 * presenter and lands in showSucceedPaiWei, which resets all picks. A refresh lands in
 * showRefreshSucceedPaiWei, which only updates odds and status and keeps the picks. Confirming
 * first validates the bets, then asks for a refresh with isBetting true, and only that refresh's
 * result calls confirmBetting to send the bets through the bet presenter. A successful bet stores
 * the new balance and clears every pick through deleteAll.
 */
package co.galrilor.android.plugin.race.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import co.galrilor.android.commonlib.dialog.BxDialog
import co.galrilor.android.commonlib.loadingdialog.LoadingView
import co.galrilor.android.plugin.race.R
import co.galrilor.android.plugin.race.RaceActivity
import co.galrilor.android.plugin.race.adapter.LianYingItemAdapter
import co.galrilor.android.plugin.race.adapter.PaiWeiHeadAdapter
import co.galrilor.android.plugin.race.adapter.SaiMaTouZhuListAdapter
import co.galrilor.android.plugin.race.bean.DataBack
import co.galrilor.android.plugin.race.bean.HorseInfo
import co.galrilor.android.plugin.race.bean.Match
import co.galrilor.android.plugin.race.bean.PaiWeiBean
import co.galrilor.android.plugin.race.bean.ResultPaiWei
import co.galrilor.android.plugin.race.bean.TouzhuItemBean
import co.galrilor.android.plugin.race.contract.PaiWeiCon
import co.galrilor.android.plugin.race.contract.SaimaXiazhuCon
import co.galrilor.android.plugin.race.presenter.PaiWeiPresenter
import co.galrilor.android.plugin.race.presenter.SaimaXiazhuPresenter
import co.galrilor.android.plugin.race.utils.ActUtils
import co.galrilor.android.plugin.race.utils.CBOX_NOSELECT
import co.galrilor.android.plugin.race.utils.CBOX_SELECT
import co.galrilor.android.plugin.race.utils.CommonPopWindow
import co.galrilor.android.plugin.race.utils.CommonUtils
import co.galrilor.android.plugin.race.utils.DataUtils
import co.galrilor.android.plugin.race.utils.addBettingBean
import co.galrilor.android.plugin.race.utils.assemblyBettingData
import co.galrilor.android.plugin.race.utils.getBettingAllAmount
import co.galrilor.android.plugin.race.utils.getOddsFormPlayType
import co.galrilor.android.plugin.race.utils.getOddsKey
import co.galrilor.android.plugin.race.utils.getStatusMobileTxt
import co.galrilor.android.plugin.race.utils.getWinningAllAmount
import co.galrilor.android.plugin.race.utils.isSelectJiao
import co.galrilor.android.plugin.race.utils.removeMultipleBean
import co.galrilor.android.plugin.race.utils.removeSingleBean
import co.galrilor.android.plugin.race.utils.setViewVisible
import co.galrilor.android.test.login.LoginUtil
import co.galrilor.ui.tocleanmvp.base.BaseActivity
import kotlinx.android.synthetic.main.activity_betting_dy.*

/**
 * Describe: 赛马连赢
 */
class RaceBettingActivity : BaseActivity(), PaiWeiCon.View, SaimaXiazhuCon.View {

    // Only assigned in setPaiWeiPresenter, as mBetPresenter is only assigned in setBetPresenter;
    // initView creates both presenters without keeping them, so until those setters are called
    // every ?. call on these fields is skipped.
    private var mPresenter: PaiWeiCon.Presenter? = null
    private var mBetPresenter: SaimaXiazhuCon.Presenter? = null
    private var mLianYingItemAdapter: LianYingItemAdapter? = null //连赢
    private var mRaceListAdapter: SaiMaTouZhuListAdapter? = null //投注列表

    private var mDBettingQuantity: TextView? = null//投注数量
    private var mDBettingAmount: TextView? = null//总投注金额
    private var mDWinningAmount: TextView? = null//猜对中奖可获得金额
    private var mDDeleteAllOrder: TextView? = null//清空订单
    private var mDConfirmBetting: LinearLayout? = null//确认投注按钮
    private var mDRecycSmBetting: RecyclerView? = null//投注项列表

    private var mHorseInfos: MutableList<HorseInfo>? = null//连赢界面数据源
    private var mMatchs: ArrayList<Match>? = null//场次列表
    // Passed to mRaceListAdapter in initBettingDialog; the code follows each change to it with
    // notifyDataSetChanged on that adapter. With playType "3" each pair adds two entries, one for
    // play type "1" and one for "2".
    private var mBettingLists: MutableList<TouzhuItemBean> = mutableListOf()//真实投注信息
    // While true, singleCancel leaves the horse checkboxes untouched; reset by unchecking the
    // full-meal row and by deleteAll.
    private var isSelectFullMeal = false //是否选择了连赢全包
    private var mPaiWeiBean: ResultPaiWei? = null
    private var mBettingDialog: BxDialog? = null
    // Defaults to empty when the intent gives none; any value but "3" takes the single-entry path
    // and is passed to addBettingBean as it is.
    private var playType = "" //连赢 1 位置Q 2 连赢及位置Q 3

    private var pwHeadBettingAdapter: PaiWeiHeadAdapter? = null
    private var scheduleId = ""
    // Match number of the race on screen, kept as a string; setHeadData parses it with toInt, so
    // it must stay numeric.
    private var current = "1"
    // Cleared whenever the list is emptied by singleCancel or deleteAll, so the next first pick
    // can auto-open the dialog again.
    private var isShowComplete = false//为true表示已自动弹出过投注dialog


    // Forwards to the Boolean overload; isBetting must not be null, as the !! throws otherwise.
    override fun showRefreshSucceedPaiWei(bean: PaiWeiBean?, isBetting: Boolean?) {
        showRefreshSucceedPaiWei(bean, isBetting!!)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_betting_dy
    }

    override fun initView(rootView: View?) {
        ActUtils.getInstance().addActivity(this)
        LoadingView.init(this)
        PaiWeiPresenter(this)
        SaimaXiazhuPresenter(this)
        // Must run before the title and the first load, since both read playType and scheduleId as
        // set from the extras.
        initIntent()
        // Play types "1" and "2" get their own titles; any other value, including the empty
        // default, gets the combined title.
        titlebar.setTitleText(if (playType == "1") "连赢" else if (playType == "2") "位置Q" else "连赢及位置Q")
        mHorseInfos = mutableListOf()
        mMatchs = ArrayList()
        // mHorseInfos is only cleared and refilled afterwards, never reassigned, so this adapter
        // and the event code work on the same list.
        mLianYingItemAdapter = LianYingItemAdapter(this, mHorseInfos!!)   //连赢
        mLViewLianYing.adapter = mLianYingItemAdapter

        // The spinner is closed by showSucceedPaiWei or showErroPaiWei.
        LoadingView.show()
        mPresenter?.getPaiWei(scheduleId)

        // Creates the dialog views and mRaceListAdapter that initEvent dereferences with !!, so it
        // has to run before initEvent.
        initBettingDialog()
        setViewVisible(mRlBettingDan, 1)

        titlebar.setOnRightImageClick(View.OnClickListener {
            showPopwindow()
        })
    }

    /**
     * <p>
     * 接收页面传递过来的参数
     * <p>
     */
    private fun initIntent() {
        // Each extra overrides its default only when present and non-empty: without schedule_id,
        // scheduleId stays empty, and without current it stays "1".
        if (intent != null) {
            val isL = intent.getStringExtra("play_type")
            val iScheduleId = intent.getStringExtra("schedule_id")
            val iCurrent = intent.getStringExtra("current")
            if (!isL.isNullOrEmpty()) {
                this@RaceBettingActivity.playType = isL
            }
            if (!iScheduleId.isNullOrEmpty()) {
                this@RaceBettingActivity.scheduleId = iScheduleId
            }
            if (!iCurrent.isNullOrEmpty()) {
                this@RaceBettingActivity.current = iCurrent
            }
        }
    }

    /**
     * <p>
     * 初始化投注dialog
     * <p>
     */
    private fun initBettingDialog() {
        mBettingDialog = BxDialog(this, R.style.LoadingDialog)
                .loadLayout(R.layout.dialog_saima_touzhu_ly)
        mDBettingQuantity = mBettingDialog?.findViewById(R.id.touzhu_number_tv_dia)
        mDWinningAmount = mBettingDialog?.findViewById(R.id.dialog_caidui_money)
        mDDeleteAllOrder = mBettingDialog?.findViewById(R.id.delete_all_order)
        mDBettingAmount = mBettingDialog?.findViewById(R.id.dialog_xiazhu_money)
        mDConfirmBetting = mBettingDialog?.findViewById(R.id.confirm_bet_lin)
        mDRecycSmBetting = mBettingDialog?.findViewById(R.id.mRcViewBettingList)
        // A single-column vertical staggered grid, so bets are laid out one per row.
        mDRecycSmBetting?.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        mRaceListAdapter = SaiMaTouZhuListAdapter(this, mBettingLists)
        mDRecycSmBetting?.adapter = mRaceListAdapter
        mBettingDialog!!.setGCCanceledOnTouchOutside(true)
        // Closing the dialog with bets left switches mRlBettingDan to state 0 and writes the bet
        // count; opening it with bets switches mRlBettingDan back to state 1.
        mBettingDialog!!.setOnDismissListener {
            if (!mBettingDialog!!.isShowing && mBettingLists.isNotEmpty()) {
                setViewVisible(mRlBettingDan, 0)
                mTvBettingDanQuantity.text = mBettingLists.size.toString()
            }
        }
        mBettingDialog!!.setOnShowListener {
            if (mBettingDialog!!.isShowing && mBettingLists.isNotEmpty()) {
                setViewVisible(mRlBettingDan, 1)
            }
        }
    }

    override fun setPaiWeiPresenter(presenter: PaiWeiCon.Presenter?) {
        mPresenter = presenter
    }

    override fun showSucceedPaiWei(bean: PaiWeiBean?) {
        // Only the first result entry is used; update_time and match_list are dereferenced with
        // !!, so both must be present.
        mPaiWeiBean = bean?.data?.result!![0]
        mHorseInfos?.clear()
        mMatchs?.clear()
        // A full load, including the one a match-tab click starts, drops every pick and resets the
        // count to 0.
        mBettingLists.clear()
        mTvBettingDanQuantity.text = mBettingLists.size.toString()
        mTvRefreshTime.text = "更新时间 ${DataUtils.getFleshTime(mPaiWeiBean?.update_time!!)}"
        mMatchs?.addAll(bean?.data?.match_list!!)
        setHeadData()
        mHorseInfos?.addAll(mPaiWeiBean!!.horse_info)
        mLianYingItemAdapter?.notifyDataSetChanged()
        if (!mPaiWeiBean!!.course_info.isNullOrEmpty()) {
            mTvPaiWeiDetails.text = mPaiWeiBean!!.course_info
        }
        // The balance comes from the "User-price" cache that showSucceedBet writes; the text is
        // blank when nothing is cached.
        mTvPaiWeiUserPrice.text = if (!LoginUtil.getCacheValue("User-price").isNullOrEmpty()) "￥" + LoginUtil.getCacheValue("User-price") else ""
        LoadingView.dismiss()
    }

    //设置头部场次标签
    fun setHeadData() {
        // toInt throws NumberFormatException if current is not numeric; the adapter is rebuilt on
        // every load with the current match number.
        val cur = current.toInt()
        pwHeadBettingAdapter = PaiWeiHeadAdapter(this, mMatchs!!, cur)
        mRcViewBettingTab?.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
        mRcViewBettingTab?.adapter = pwHeadBettingAdapter
        // A tab click stores the match number and schedule before loading, so the setHeadData call
        // from the next showSucceedPaiWei uses the new current, and later refreshes and bets use
        // the new scheduleId.
        pwHeadBettingAdapter?.setRMOnItemClickListener(object : PaiWeiHeadAdapter.OnItemClickListener {
            override fun onItemClick(bean: Match) {
                LoadingView.show()
                current = bean.match_number.toString()
                scheduleId = bean.schedule_id.toString()
                mPresenter?.getPaiWei(bean.schedule_id.toString())
            }

        })
    }

    // A failed load leaves the lists as they were; only the spinner closes and the message is
    // toasted.
    override fun showErroPaiWei(msg: String?) {
        LoadingView.dismiss()
        Toast.makeText(this, msg + "", Toast.LENGTH_SHORT).show()
    }

    override fun initEvent() {
        super.initEvent()
        mLianYingItemAdapter?.setItemBettingClickListener(object : LianYingItemAdapter.ItemBettingClickListener {
            override fun bettingDanSelect(isFullMeal: Boolean, danHorseInfo: HorseInfo?) {
                // Checking the dan while no jiao is checked changes nothing; unchecking it clears
                // every bet.
                if (danHorseInfo!!.isSelectDan == CBOX_SELECT) {
                    // Picking a dan with jiao horses already checked rebuilds the whole list,
                    // pairing the dan with every checked jiao that has odds.
                    if (isSelectJiao(mHorseInfos!!) && !mHorseInfos.isNullOrEmpty()) {
                        mBettingLists.clear()
                        for (i in 0 until mHorseInfos!!.size) {
                            val jiaoInfo = mHorseInfos!![i]
                            if (jiaoInfo.isSelectJiao == CBOX_SELECT) {
                                val bettingKey = getOddsKey(danHorseInfo.number!!, jiaoInfo.number!!)
                                // As with a single pick, a pair with no odds under either play type
                                // is left out.
                                if (getOddsFormPlayType(bettingKey, mPaiWeiBean!!.bet_data, "1") <= 0 &&
                                        getOddsFormPlayType(bettingKey, mPaiWeiBean!!.bet_data, "2") <= 0) continue
                                // With playType "3" each pair goes through addMultipleBean, so dan
                                // 3 with jiao 5 and 7 gives four entries.
                                if (playType == "3") {
                                    addMultipleBean(bettingKey, danHorseInfo, jiaoInfo)
                                } else {
                                    addSingleBean(playType, bettingKey, danHorseInfo, jiaoInfo)
                                }
                            }
                        }
                        setBettingInfoShow()
                        mRaceListAdapter?.notifyDataSetChanged()
                    }
                } else if (danHorseInfo.isSelectDan == CBOX_NOSELECT) {
                    // Unchecking the dan empties the list and switches mRlBettingDan to state 1,
                    // since no pair can remain without a dan.
                    mBettingLists.clear()
                    setBettingInfoShow()
                    mRaceListAdapter?.notifyDataSetChanged()
                    setViewVisible(mRlBettingDan, 1)
                }
            }

            override fun bettingClick(isFullMeal: Boolean, danHorseInfo: HorseInfo?, jiaoHorseInfo: HorseInfo) {
                // With no dan the key stays empty; checking a jiao then adds nothing because
                // danHorseInfo is null, but the removal and odds checks below still run with that
                // key.
                var bettingKey = ""
                if (danHorseInfo != null) {
                    bettingKey = getOddsKey(danHorseInfo.number!!, jiaoHorseInfo.number!!)
                }
                // Checking the full-meal row replaces the list with every pair from
                // addFullMealBean and opens the dialog at once; unchecking it empties the list.
                if (jiaoHorseInfo.isFullMeal) {
                    if (jiaoHorseInfo.isSelectJiao == CBOX_SELECT) {
                        isSelectFullMeal = true//选择了连赢全包
                        if (mPaiWeiBean != null) {
                            addFullMealBean()
                            setBettingInfoShow()
                            setViewVisible(mRlBettingDan, 0)
                            mTvBettingDanQuantity.text = mBettingLists.size.toString()
                            mRaceListAdapter?.notifyDataSetChanged()
                            if (!mBettingDialog!!.isShowing) {
                                setRecycHeight()
                                mBettingDialog!!.show()
                            }
                        }
                    } else {
                        if (jiaoHorseInfo.isSelectJiao == CBOX_NOSELECT) {//取消连赢全包
                            isSelectFullMeal = false
                            mBettingLists.clear()
                            setBettingInfoShow()
                            setViewVisible(mRlBettingDan, 1)
                            mTvBettingDanQuantity.text = mBettingLists.size.toString()
                            mRaceListAdapter?.notifyDataSetChanged()
                        }
                    }
                } else {
                    // Odds fall back from play type "1" to "2": if "1" gives 0 and "2" gives 4.5,
                    // odds is 4.5 and the pick is accepted.
                    var odds = getOddsFormPlayType(bettingKey, mPaiWeiBean!!.bet_data, "1")
                    if (odds <= 0) {
                        odds = getOddsFormPlayType(bettingKey, mPaiWeiBean!!.bet_data, "2")
                    }
                    if (jiaoHorseInfo.isSelectJiao == CBOX_SELECT) {  //点击焦马号码
                        if (danHorseInfo != null && mPaiWeiBean != null && odds > 0) {
                            if (playType == "3") {  //连赢及位置Q
                                addMultipleBean(bettingKey, danHorseInfo, jiaoHorseInfo)
                            } else {
                                addSingleBean(playType, bettingKey, danHorseInfo, jiaoHorseInfo)
                            }
                        }
                    } else if (jiaoHorseInfo.isSelectJiao == CBOX_NOSELECT) { //取消点击焦马号码
                        // Removal goes by key; playType "3" uses removeMultipleBean because each
                        // pair has two entries there.
                        if (playType == "3") {
                            removeMultipleBean(bettingKey, mBettingLists)
                        } else {
                            removeSingleBean(bettingKey, mBettingLists)
                        }
                    }
                    // Any pick or removal with odds above 0 updates the count and the dialog; with
                    // no odds only the toast appears, and nothing was added.
                    if (odds > 0) {
                        checkShowDialog()
                    } else {
                        Toast.makeText(this@RaceBettingActivity, "赔率为空，选择无效", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        // Tapping the bottom bar reopens the dialog with recomputed totals and list height.
        mRLBettingLY.setOnClickListener {
            if (!mBettingDialog!!.isShowing) {
                showDialog()
            }
        }

        mRaceListAdapter!!.setCancelBettingListener(object : SaiMaTouZhuListAdapter.CancelBettingListener {
            override fun clearFocus() {
                // Only recomputes the dialog totals from the current list.
                setBettingInfoShow()
            }
            override fun singleCancel(itemBean: TouzhuItemBean) {
                // Counts the entries that carry the cancelled key and keeps the last of them; only
                // that single entry is removed.
                var tempBean: TouzhuItemBean? = null
                var count = 0
                for (i in 0 until mBettingLists.size) {
                    val bean = mBettingLists[i]
                    if (itemBean.betting_key == bean.betting_key) {
                        tempBean = bean
                        count++
                    }
                }
                if (tempBean != null) {
                    mBettingLists.remove(tempBean)
                    // An emptied list closes the dialog and clears isShowComplete, so
                    // checkShowDialog can auto-open it on the next pick.
                    if (mBettingLists.size <= 0) {
                        isShowComplete = false
                        mBettingDialog!!.dismiss()
                    }
                    // Checkboxes are only synced back for bets made by single picks, not for those
                    // made by the full-meal row.
                    if (!mHorseInfos.isNullOrEmpty() && !isSelectFullMeal) {
                        for (i in 0 until mHorseInfos!!.size) {
                            val info = mHorseInfos!![i]
                            // If two entries shared the key, one is still in the list after this
                            // removal, so the jiao stays checked; otherwise the horse whose number
                            // equals jiaoMaHao is unchecked. toInt throws on a non-numeric
                            // jiaoMaHao.
                            if (count != 2) {
                                if (!tempBean.jiaoMaHao.isNullOrEmpty() && info.number == tempBean.jiaoMaHao.toInt()) {
                                    info.isSelectJiao = CBOX_NOSELECT
                                }
                            }
                        }
                        mLianYingItemAdapter?.notifyDataSetChanged()
                    }
                    // The height is recomputed so the dialog list shrinks with the removal.
                    setRecycHeight()
                    mRaceListAdapter?.notifyDataSetChanged()
                    setBettingInfoShow()
                }
            }
        })

        //清空订单
        mDDeleteAllOrder!!.setOnClickListener {
            if (mBettingLists.isNotEmpty()) {
                deleteAll()
            }
        }

        // Checks run in order: non-empty list, loaded race, login, status_mobile 0, every stake
        // above 0, total winnings above 0; the first failure shows the login dialog or a toast and
        // stops.
        mDConfirmBetting?.setOnClickListener {
            if (mBettingLists.isNotEmpty()) {
                if (mPaiWeiBean != null) {
                    if (!LoginUtil.isLogin()) {   //投注开始，如果未登录，需强制登录
                        CommonUtils.showLoginDialog(this)
                        return@setOnClickListener
                    }
                    if (mPaiWeiBean!!.status_mobile == 0) {
                        for (i in 0 until mBettingLists.size) {
                            val touzhuItemBean = mBettingLists[i]
                            // toInt throws NumberFormatException on a non-numeric stake.
                            if (touzhuItemBean.bettingMoney.isNullOrEmpty() || touzhuItemBean.bettingMoney.toInt() <= 0) {
                                Toast.makeText(this, "投注金额不能为0!", Toast.LENGTH_SHORT).show()
                                return@setOnClickListener
                            }
                        }
                        if (getWinningAllAmount(mBettingLists) <= 0) {
                            Toast.makeText(this, "赔率不能为0", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        LoadingView.show()
                        // The bet is not sent here: the odds are refreshed first with isBetting
                        // true, and showRefreshSucceedPaiWei then calls confirmBetting, so the
                        // sent bets carry the refreshed odds.
                        mPresenter?.refreshPaiWei(scheduleId, true)
                    } else {
                        // Any status_mobile other than 0 blocks betting; getStatusMobileTxt
                        // supplies the message.
                        Toast.makeText(this, getStatusMobileTxt(mPaiWeiBean!!.status_mobile), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        titlebar.setOnLeftImageClick(View.OnClickListener {
            finish()
        })
    }

    /**
     * <p>
     * 确认投注
     * <p>
     */
    private fun confirmBetting() {
        LoadingView.show()
        // Called only from showRefreshSucceedPaiWei with isBetting true; the request goes out only
        // when the assembled data is non-empty and not "[]".
        val data = assemblyBettingData(mPaiWeiBean!!.schedule_id.toString(), mBettingLists)
        if (!data.isNullOrEmpty() && data != "[]") {
            mBetPresenter?.getSaimaXiaZhu(mPaiWeiBean!!.horserace_id.toString(), data)
        }
    }

    /**
     * <p>
     * 删除全部选中的投注项
     * <p>
     */
    private fun deleteAll() {
        // Shared by the clear-order button and showSucceedBet; it resets both flags, so the next
        // pick behaves like the first, and tells the horse adapter to drop the full-meal check.
        isShowComplete = false
        isSelectFullMeal = false
        mBettingLists.clear()
        mBettingDialog?.dismiss()
        setBettingInfoShow()
        mTvBettingDanQuantity.text = mBettingLists.size.toString()
        setViewVisible(mRlBettingDan, 1)
        mLianYingItemAdapter!!.cancelFullMeal()
        mRaceListAdapter?.notifyDataSetChanged()
        mLianYingItemAdapter?.notifyDataSetChanged()
    }

    /**
     * <p>
     * 根据投注项数量弹出投注dialog，或关闭dialog并显示底部投注栏
     * <p>
     */
    fun checkShowDialog() {
        mTvBettingDanQuantity.text = mBettingLists.size.toString()
        // Opens the dialog for exactly one entry, or for playType "3" on the first pick, which
        // makes two. For example, with playType "3" the first pick gives 2 entries and opens it,
        // and the second gives 4 and closes it. isShowComplete stops a later drop back to 2 from
        // reopening it.
        if (mBettingLists.size == 1 || (playType == "3" && mBettingLists.size == 2 && !isShowComplete)) {
            if (!mBettingDialog!!.isShowing) {
                isShowComplete = true
                showDialog()
            }
        } else {
            if (mBettingDialog!!.isShowing) {
                mBettingDialog!!.dismiss()
            }
            // Any other count closes the dialog and switches mRlBettingDan to state 0, showing the
            // count written above.
            setViewVisible(mRlBettingDan, 0)
        }
        mRaceListAdapter?.notifyDataSetChanged()
    }

    private fun showDialog() {
        // Texts and list height are set before show, so the dialog opens with current values.
        setBettingInfoShow()
        setRecycHeight()
        mBettingDialog?.show()
    }

    /**
     * <p>
     * 设置投注项文字
     * <p>
     */
    private fun setBettingInfoShow() {
        // The quantity, total stake and possible winnings are all recomputed from the whole list,
        // so this must follow any change to the list or to a stake.
        mDBettingQuantity!!.text = mBettingLists.size.toString()
        mDBettingAmount!!.text = getBettingAllAmount(mBettingLists).toString() + " 元"//投注金额
        mDWinningAmount!!.text = "猜对可得" + getWinningAllAmount(mBettingLists).toString() + "元"//猜对中奖可获得金额
    }

    private fun addSingleBean(playType: String, bettingKey: String, danHorseInfo: HorseInfo, jiaoHorseInfo: HorseInfo) {
        val touzhuItemBean = addBettingBean(playType, mPaiWeiBean!!, bettingKey, danHorseInfo, jiaoHorseInfo)
        mBettingLists.add(touzhuItemBean)
    }

    // Adds one entry for play type "1" and one for "2" under the same key, in that order.
    private fun addMultipleBean(bettingKey: String, danHorseInfo: HorseInfo, jiaoHorseInfo: HorseInfo) {
        addSingleBean("1", bettingKey, danHorseInfo, jiaoHorseInfo)
        addSingleBean("2", bettingKey, danHorseInfo, jiaoHorseInfo)
    }

    /**
     * <p>
     * 选中全包
     * <p>
     */
    private fun addFullMealBean() {
        // Pairs each two horses once, skipping quit horses and rows flagged isFullMeal; odds are
        // not checked here, unlike single picks. For example, horses 1, 2 and 3 with none quit
        // give keys (1,2), (1,3) and (2,3), which become six entries for playType "3"; with horse
        // 2 quit only (1,3) remains.
        mBettingLists.clear()
        if (!mHorseInfos.isNullOrEmpty()) {
            for (i in 0 until mHorseInfos!!.size) {
                val infoD = mHorseInfos!![i]
                if (!infoD.isFullMeal) {
                    if (infoD.is_quit == 1) continue
                    // The last horse has no later partner to pair with.
                    if (i == mHorseInfos!!.size - 1) break
                    for (j in i + 1 until mHorseInfos!!.size) {
                        val infoJ = mHorseInfos!![j]
                        if (!infoJ.isFullMeal) {
                            if (infoJ.is_quit == 1) continue
                            val bettingKey = getOddsKey(infoD.number!!, infoJ.number!!)
                            if (playType == "3") {
                                addMultipleBean(bettingKey, infoD, infoJ)
                            } else {
                                mBettingLists.add(addBettingBean(playType, mPaiWeiBean!!, bettingKey, infoD, infoJ))
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setBetPresenter(presenter: SaimaXiazhuCon.Presenter?) {
        mBetPresenter = presenter
    }

    override fun showSucceedBet(data: DataBack?) {
        if (!mBettingDialog!!.isShowing) {
            mBettingDialog!!.dismiss()
        }
        // The returned balance goes into the "User-price" cache, which showSucceedPaiWei reads on
        // later loads.
        if (!data?.price.isNullOrEmpty()) {
            LoginUtil.setCacheValue("User-price", data?.price!!)
            mTvPaiWeiUserPrice.text = "￥" + data?.price
            Toast.makeText(this, "下注成功!,余额还剩" + data?.price + "元。", Toast.LENGTH_SHORT).show()
        }
        // After a successful bet every pick and flag is reset and the dialog is closed.
        deleteAll()
        LoadingView.dismiss()
    }

    /**
     * <p>
     * 设置投注列表弹窗的高度
     * <p>
     */
    private fun setRecycHeight() {
        val recyc = mDRecycSmBetting!!
        val lp = recyc.layoutParams
        // Each entry gets 78dp and the list is capped at three rows: 2 entries give 156dp, 3 or
        // more give 234dp, and an empty list gives 0.
        if (mBettingLists.size > 3) {
            lp.height = CommonUtils.dip2px(this, 234f)
        } else {
            lp.height = CommonUtils.dip2px(this, mBettingLists.size * 78f)
        }
        recyc.layoutParams = lp
    }


    @SuppressLint("NewApi")
    private fun showPopwindow() {
        // Opens the title-bar menu below titlebar, aligned to the end, and dims the background to
        // 0.7 alpha.
        CommonPopWindow.PopupWindowBuilder(this)
                .setView(this)
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f) // 0.0-1.0
                .setOnDissmissListener(PopupWindow.OnDismissListener { })
                .create()
                .showAsDropDown(titlebar, 0, 0, Gravity.END)
                .setClickTouzhuListener(object : CommonPopWindow.OnItemClickTouzhuListener {
                    override fun onClickTouZhu() {
                        CommonUtils.clickBettingRecord(this@RaceBettingActivity)
                    }

                }).setClickUpdateListener(object : CommonPopWindow.OnItemClickUpdateListener {
                    override fun onClickUpdate() {
                        // A refresh with isBetting false only updates odds and status and then
                        // closes the spinner; the picks are kept.
                        mPresenter?.refreshPaiWei(scheduleId, false)
                        LoadingView.show()
                    }
                }).setClickHomeListener(object : CommonPopWindow.OnItemClickHomeListener {
                    override fun onClickHome() {
                        // Starts RaceActivity before calling removeAllActivitys; this screen
                        // registered itself with ActUtils in initView.
                        val intent = Intent(this@RaceBettingActivity, RaceActivity::class.java)
                        startActivity(intent)
                        ActUtils.getInstance().removeAllActivitys()
                    }
                }).setClickMaHuiListener(object : CommonPopWindow.OnItemClickMaHuiListener {
                    override fun onClickMaHui() {
                        CommonUtils.openMaHui(this@RaceBettingActivity)
                    }
                }).setClickCaiciMessageListener(object : CommonPopWindow.OnItemClickCaiciMessageListener {
                    override fun onClickCaiciMessage() {
                        Toast.makeText(this@RaceBettingActivity, "暂未开放", Toast.LENGTH_SHORT).show()
                    }
                }).setClickSairiMessageListener(object : CommonPopWindow.OnItemClickSairiMessageListener {
                    override fun onClickSairiMessage() {
                        Toast.makeText(this@RaceBettingActivity, "暂未开放", Toast.LENGTH_SHORT).show()
                    }
                }).setClickTongjiListener(object : CommonPopWindow.OnItemClickTongjiListener {
                    override fun onClickTongji() {
                        Toast.makeText(this@RaceBettingActivity, "暂未开放", Toast.LENGTH_SHORT).show()
                    }
                }).setClickShuoMingListener(object : CommonPopWindow.OnItemClickShuoMingListener {
                    override fun onClickShuoMing() {
                        CommonUtils.clickShuoMing(this@RaceBettingActivity)
                    }

                })
    }


    override fun showErroBet(msg: String?) {
        LoadingView.dismiss()
        if (!msg.isNullOrEmpty()) {
            // An odds-update message triggers a refresh with isBetting true, so the bets are sent
            // again with the new odds without a toast; any other message is toasted.
            if (msg.contains("盘口数据更新") || msg.contains("数据更新")) {  //刷新投注页面
                mPresenter?.refreshPaiWei(scheduleId, true)
                LoadingView.show()
                return
            }
        }
        Toast.makeText(this, msg + "", Toast.LENGTH_SHORT).show()
    }

    fun showRefreshSucceedPaiWei(bean: PaiWeiBean?, isBetting: Boolean) {
        // Unlike showSucceedPaiWei this keeps the horse list and the picks and copies in only the
        // odds data and status_mobile.
        val paiWeiBean = bean?.data?.result!![0]
        if (paiWeiBean != null && mPaiWeiBean != null) {
            mPaiWeiBean!!.bet_data = paiWeiBean.bet_data
            if (mHorseInfos!!.isNotEmpty()) {
                for (i in 0 until mHorseInfos!!.size) {
                    val horseInfoRes = mHorseInfos!![i]//原界面
                    for (j in 0 until paiWeiBean.horse_info.size) {
                        val horseInfo = paiWeiBean.horse_info[j]//新的
                        // Horses are matched by number; a horse missing from the new result keeps
                        // its old bet_data.
                        if (horseInfoRes.number == horseInfo.number) {
                            horseInfoRes.bet_data = horseInfo.bet_data
                            break
                        }
                    }
                }
                mLianYingItemAdapter?.notifyDataSetChanged()
            }
            if (mBettingLists.isNotEmpty()) {
                for (k in 0 until mBettingLists.size) {
                    val itemBean = mBettingLists[k]
                    // Each entry takes the new odds for the play type stored in its isLy, so an
                    // entry for "2" gets the "2" odds of its key.
                    itemBean.odds = getOddsFormPlayType(itemBean.betting_key, paiWeiBean.bet_data, itemBean.isLy)
                }
                mRaceListAdapter?.notifyDataSetChanged()
            }
            mPaiWeiBean!!.status_mobile = paiWeiBean.status_mobile
        }
        // With isBetting true the confirm flow continues into confirmBetting and the spinner stays
        // up; with false the spinner just closes.
        if (isBetting) {
            confirmBetting()
        } else {
            LoadingView.dismiss()
        }
    }

    override fun showRefreshErroPaiWei(msg: String?) {
        // A failed refresh is not retried: the loading closes and the message is shown, so a bet
        // goes out only after a refresh that the confirm button started.
        LoadingView.dismiss()
        Toast.makeText(this, msg + "", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with LoadingView.init in initView.
        LoadingView.cancel()
    }
}
