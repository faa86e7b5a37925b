/*
 * Forwards the same LogBase analytics calls to the TalkingData game analytics SDK. init keeps the
 * context for later device-id lookups and starts the SDK with an app id from string resources and
 * the given channel. onLogin creates the static account that onLevelUp updates. The other handlers
 * map positional string arrays onto item, mission, virtual-currency and custom-event calls, while
 * the pause, resume, payment-callback, attribution and ad-revenue hooks do nothing.
 */
package log;

import android.content.Context;

import com.note7g.mergedesigner.R;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.DeviceIdUtil;
import com.unity3d.player.SDKWrapper;

import java.util.Map;

public class TDLog implements LogBase
{
    /**
     * Read only by onEvent, to look up the device id.
     */
    private Context appContext=null;
    public TDLog(Context pctx,String channel)
    {
        init(pctx,channel);
    }

    @Override
    public void init(Context currentContext,String channel)
    {
        appContext = currentContext;
        SDKWrapper.n7jlog("TDLog:init:"+channel);
        TalkingDataGA.init(currentContext, currentContext.getResources().getString(R.string.tdlog_appid), channel);
    }

    /**
     * Null until onLogin runs, so a level-up that arrives before login is dropped.
     */
    private static TDGAAccount account = null;
    private static final String separator = "!";
    @Override public void onPause(){}
    @Override public void onResume(){}

    @Override
    public void onLogin(String[] data)
    {
        if(data==null)
        {
            return;
        }

        account = TDGAAccount.setAccount(data[0]);
        // Missing entries fall back to defaults: ["42"] gives name "name", level 1 and no game
        // server.
        String playerName = data.length>1?data[1]:"name";
        account.setAccountName(playerName);

        int level = data.length>2?Integer.parseInt(data[2]):1;
        account.setLevel(level);
        account.setAccountType(GETACCTYPE(0));

        if(data.length>3)
        {
            // Server label: first char, char after '_' (if any), then app version
            String curVersion = SDKWrapper.getVersionName();
            // For example "s_3" with version 1.2 gives "s31.2". An empty id, or an underscore as
            // the last character, throws StringIndexOutOfBoundsException.
            String sid = data[3];
            String g = ""+sid.charAt(0);
            int tp = sid.indexOf('_');

            if(tp>0)
            {
                g += sid.charAt(tp+1);
            }

            sid = g+curVersion;
            account.setGameServer(sid);
            SDKWrapper.n7jlog("TDGA:setGameServer:"+sid);
        }
    }

    /**
     * pt is ignored; every account is reported as registered.
     */
    private static TDGAAccount.AccountType GETACCTYPE(int pt)
    {
        return TDGAAccount.AccountType.REGISTERED;
    }

    @Override
    public void  onLevelUp(String data)
    {
        if(account!=null)
        {
            account.setLevel(Integer.parseInt(data));
        }
    }

    @Override
    public void  onReward(String[] data)
    {
        // Arrays with fewer than three entries are ignored. data[1] is the amount and data[2] the
        // reason.
        if(data.length>=3)
        {
            String reason = data[2];double amount = Double.parseDouble(data[1]);
            TDGAVirtualCurrency.onReward(amount, reason);
        }
    }

    @Override
    public void  onEvent(String[] data)
    {
        Map<String, Object> mapdata = JLog.strToMap(data[1]);
        // Events whose name contains "preserve" get the Android id added and the key "c" removed.
        // Their name is also cut at the first underscore, so "preserve_day2" is sent as "preserve"
        // and the caller's array is changed. If there is no device id, the event is not sent at
        // all.
        if(data[0].indexOf("preserve")>=0)
        {
            String adid = DeviceIdUtil.getAndroidId(appContext);
            if(adid==null)return;

            if(data[0].indexOf("_")>0)
            {
                String[] adv = data[0].split("_");
                data[0] = adv[0];
            }

            mapdata.put("adid",adid);
            mapdata.remove("c");
            SDKWrapper.n7jlog("event:"+data[0]+":"+adid);
        }

        TalkingDataGA.onEvent(data[0], mapdata);
    }

    @Override
    public void  onItemUse(String[] data)
    {
        TDGAItem.onUse(data[0], 1);
    }

    @Override
    public void  onPurchase(String[] data)
    {
        // data[1] is the price and must be an integer string; the quantity is always 1.
        TDGAItem.onPurchase(data[0], 1, Integer.parseInt(data[1]));
    }

    @Override
    public void  onMissionBegin(String[] data)
    {
        TDGAMission.onBegin(data[0]);
    }

    @Override
    public void  onMissionCompleted(String[] data)
    {
        TDGAMission.onCompleted(data[0]);
    }

    @Override
    public void  onMissionFailed(String[] data)
    {
        TDGAMission.onFailed(data[0], data[1]);
    }

    @Override
    public void  onChargeRequest(JLog.PAY_DATA data)
    {
        SDKWrapper.n7jlog("TDGA:VirtualCurrency.onChargeRequest:"+data.orderid);
        // The currency is always sent as USD, whatever the PAY_DATA holds.
        TDGAVirtualCurrency.onChargeRequest(data.orderid, data.cpoint, data.price, "USD", data.cu_gold, data.pf);
    }

    @Override
    public void  onChargeSuccess(String[] data)
    {
        String tno = data[0];

        // Long store order ids are shortened to their last 20 characters
        if(tno.length()>30)
        {
            tno = "GP-"+tno.substring(tno.length()-20);
        }

        SDKWrapper.n7jlog("TDGA:VirtualCurrency.onChargeSuccess:"+tno+",suk:"+data[1]);
        // The request and the success are reported back to back under the same order id. data[1]
        // is the item, data[2] the price and data[3] the virtual-currency amount, and the payment
        // channel is fixed.
        TDGAVirtualCurrency.onChargeRequest(tno, data[1], Double.parseDouble(data[2]), "USD", Integer.parseInt(data[3]), "google play");
        TDGAVirtualCurrency.onChargeSuccess(tno);
    }

    @Override public void  onPayOK_java(Object pData) {}

    @Override
    public void adjust_conversion(String network,String campaign,String adgroup,String creative){}
    @Override
    public void ads_revenue(String Platform, double Revenue, String PlacementName)
    {}
}
