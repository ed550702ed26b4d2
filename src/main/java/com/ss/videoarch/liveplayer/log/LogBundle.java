/*
 * Holds one playback session's report metrics as public mutable fields for other code to fill in
 * and read. The fields cover first-frame and network timestamps, CMAF segment details, QUIC and
 * HTTP/2 results, RTC signalling times, buffer and bandwidth readings, SEI data, catch-up playback
 * counters and prefetch results. Each field starts at a value meaning "not yet recorded": 0 for
 * most times, -1 for many codes and counts, "none" or "" for strings, and null for the stream info
 * array. The reset methods write those values back. reset() runs the four narrower group resets
 * and then clears a further set of fields itself.
 */
package com.ss.videoarch.liveplayer.log;

import org.json.JSONArray;

/**
 * There is no constructor logic: the field initializers, or Java's zero default, set the starting
 * values, and each assignment in the reset methods writes back the same value the field started
 * with.
 */
public class LogBundle {
    // first frame info
    public long SDKDNSTimeStamp;
    public long callPrepareTime;
    public long playerDNSTimestamp;
    /**
     * Unlike the first-frame times around it, no reset method here assigns this field, so it keeps
     * its last value across reset().
     */
    public long playerDnsStartTimestamp;
    public long playerOpenInputTimestamp;
    public long tcpConnectTimestamp;
    public long tcpFirstPacketTimestamp;
    public long videoPacketTimestamp;
    public long audioPacketTimestamp;
    public long videoDecodeTimestamp;
    public long audioDecodeTimestamp;
    public long videoRenderTimestamp;
    public long audioRenderTimestamp;
    public long videoRenderTimeForPlayerCore;
    public long prepareEndTimestamp;
    public long videoDeviceOpenTime;
    public long videoDeviceOpenedTime;
    public long audioDeviceOpenTime;
    public long audioDeviceOpenedTime;

    public long playTime;
    public long playTimePreview;
    /**
     * syncDiff, syncDiffCountStr and currentPosition are not assigned by any reset method here,
     * while playTime and playTimePreview are cleared only by reset().
     */
    public long syncDiff;
    public String syncDiffCountStr;

    public long currentPosition = 0;
    public long startPlayTime = 0;
    public long startPlayTimeInvoke = 0;
    public long httpOpenStartTimestamp;
    public long transOpenStartTimestamp;
    public long socketCreateSuccessTimestamp;
    public long httpReqFinishTimestamp;
    public long httpResFinishTimestamp;
    public long is3xxHappenTimestamp;
    public long tfoFallBackTime;
    /**
     * These first three CMAF manifest times are never reassigned by the reset methods, whereas
     * cmafMdpHttpReqFinishTimestamp and cmafMdpHttpResFinishTimestamp are zeroed by
     * resetFirstFrameInfo.
     */
    public long cmafMpdDNSTimestamp = 0;
    public long cmafMpdTcpConntectTimestamp = 0;
    public long cmafMdpHttpReqFinishTimestamp = 0;
    public long cmafMdpTcpFirstPacketTimestamp = 0;
    public long cmafMdpHttpResFinishTimestamp = 0;

    public long cmafMpdConntectTimestamp = 0;
    public long cmafAudioFirstSegConntectTimestamp = 0;
    public long cmafVideoFirstSegConntectTimestamp = 0;
    /**
     * cmafVerison and cmafStartSeqDiff are not reset, and the two ReqSeqSeries strings are cleared
     * only by reset(), not by resetFirstFrameInfo.
     */
    public String cmafVerison = "";
    public String cmafVideoReqSeqSeries = "";
    public String cmafAudioReqSeqSeries = "";
    public int cmafStartSeqDiff = 0;
    /**
     * -1 rather than 0 marks these sequence numbers as unset, and resetFirstFrameInfo restores -1
     * for all six.
     */
    public long cmafVideoMinSeqNo = -1;
    public long cmafAudioMinSeqNo = -1;
    public long cmafVideoMaxSeqNo = -1;
    public long cmafAudioMaxSeqNo = -1;
    public long cmafVideoReqSeqNo = -1;
    public long cmafAudioReqSeqNo = -1;
    public int cmafAudioHitPush = 0;
    public int cmafVideoHitPush = 0;
    /**
     * In each of the four video/audio and Mpd/Mp4 groups, the Cached flag starts at -1 while both
     * cost fields start at 0. resetFirstFrameInfo restores that same pairing.
     */
    public int cmafVideoEWMpdCached = -1;
    public int cmafVideoEWMpdEdgeCost = 0;
    public int cmafVideoEWMpdOriginCost = 0;

    public int cmafAudioEWMpdCached = -1;
    public int cmafAudioEWMpdEdgeCost = 0;
    public int cmafAudioEWMpdOriginCost = 0;

    public int cmafVideoEWMp4Cached = -1;
    public int cmafVideoEWMp4EdgeCost = 0;
    public int cmafVideoEWMp4OriginCost = 0;

    public int cmafAudioEWMp4Cached = -1;
    public int cmafAudioEWMp4EdgeCost = 0;
    public int cmafAudioEWMp4OriginCost = 0;

    public int cmafStartMode = 0;

    public long videoTcpConnectTimestamp = 0;
    public long audioTcpConnectTimestamp = 0;
    /**
     * The per-track DNS times are not assigned by any reset method, unlike the per-track TCP
     * connect and first-packet times around them, which resetFirstFrameInfo zeroes.
     */
    public long videoDNSTimestamp = 0;
    public long audioDNSTimestamp = 0;

    public long videoTcpFirstPacketTimestamp = 0;
    public long audioTcpFirstPacketTimestamp = 0;
    public long videoHttpReqFinishTimestamp = 0;
    public long audioHttpReqFinishTimestamp = 0;
    public long videoHttpResFinishTimestamp = 0;
    public long audioHttpResFinishTimestamp = 0;

    /**
     * -1 is the unset value for these CDN and QUIC counters, and resetFirstFrameInfo writes it
     * back to each of them.
     */
    public int audioRequestCDNCached = -1;
    public int videoRequestCDNCached = -1;
    public int audioRequestTimeToSource = -1;
    public int videoRequestTimeToSource = -1;
    public int audioRequestTimeForCDN = -1;
    public int videoRequestTimeForCDN = -1;
    public int quicConfigCached = -1;
    public int quicCHLOCount = -1;
    public int quicFirstFrameCHLOCount = -1;

    public long videoFirstPacketPos = -1;
    public long videoFirstPacketPts = -1;
    public long audioFirstPacketPos = -1;
    public long audioFirstPacketPts = -1;
    public int quicOpenResult = -1;
    public long dropAudioPts = -1;
    public long dropAudioCostTime = -1;
    public int tfoSuccess = -1;
    /**
     * resetFirstFrameInfo and resetPlayingInfo both zero this flag, and reset() assigns it twice
     * more. Calling either of those two group resets alone is therefore enough to clear it.
     */
    public int isTooLargeAVDiff = 0;
    public int ipv6ProbeResult = -1;

    public int h2ContextStartCost = -1;
    public int h2Reused = -1;
    public int quicFifoSize = -1;

    //rtc
    public long rtmSessionStartTime;
    public long rtcInitedTime;
    public long rtmSignalOfferCreatedTime;
    public long rtmDNSTime;
    public long rtmSignalTransportConnectedTime;
    public long rtmTLSHandshakeTime;
    public long rtcOfferSendTime;
    public long rtcAnswerRecvTime;
    public long rtmAnswerUpdateTime;
    public long rtmDataIceConnectStartTime;
    public long rtcIceConnectedTime;
    public long rtcStartTime;
    /**
     * The four first-frame receive/decode times, callPreloadTime and rtcTimeInfo are outside
     * resetRTMSessionInfo, which stops at rtcStartTime. No other reset method assigns them either.
     */
    public long rtcReceiveFirstVideoFrameTime;
    public long rtcReceiveFirstAudioFrameTime;
    public long rtcToDecodeFirstVideoFrameTime;
    public long rtcToDecodeFirstAudioFrameTime;
    public long callPreloadTime;
    public String rtcStatInfo = "none";
    public String rtcTimeInfo = "";
    /**
     * These two start at -1 and are restored by resetFirstFrameInfo, not by resetRTMSessionInfo.
     */
    public long rtmSendRequestTimestamp = -1;
    public long rtmSignalConnectedTimestamp = -1;

    public long downloadSize;
    public long playedSize;
    public float fps;
    public long totalRenderNumber;
    /**
     * downloadSpeed, CCTKBW, currentBitrate, avgBitrateDuringTimeSeries and videoTotalBufferTime
     * are not assigned by any reset method. The counters and buffer levels around them are cleared
     * by resetPlayingInfo.
     */
    public long downloadSpeed;
    public long CCTKBW;
    /**
     * This speed field and the four bandwidth estimate fields below are cleared only by reset(),
     * not by resetPlayingInfo.
     */
    public long flvTagBasedSpeed;
    public long estimatedBandWidth;
    public long estimatedSamplesSD;
    public long avgEstimatedBandWidth;
    public long avgEstimatedSD;
    public int currentBitrate;
    public int avgBitrateDuringTimeSeries;
    public long videoBufferTime;
    public long audioBufferTime;
    public long videoTotalBufferTime;
    public long audioDecoderBufferTime;
    public long videoDecoderBufferTime;
    public long audioBasePlayerBufferTime;
    public long videoBasePlayerBufferTime;
    public long audioGraphDuration;
    public long downloadSpeedOnFirstFrame;              //首帧上报
    public long videoBufferTimeOnFirstFrame;
    public long audioBufferTimeOnFirstFrame;
    public long waitingTimeAfterFirstFrame;
    /**
     * -1 marks the buffer size as unknown. resetFirstFrameInfo restores it together with the other
     * first-frame readings, which go back to 0.
     */
    public int socketRecvBufferSizeOnFirstFrame = -1;
    public long startUpVRTBitrate;
    public long startUpVRTPSNR;
    public long playTimeHighFreq;
    /**
     * delay, delayOnFirstFrame and startDelayOfPlaying are cleared only by reset().
     */
    public long delay;
    public long delayOnFirstFrame;
    public long startDelayOfPlaying;    //起播延迟
    public String seiSource = "none";
    public int seiVer = 0;
    public String channelId = "none";
    /**
     * seiBitrate and seiFps are cleared by resetPlayingInfo, while seiSource, seiVer and channelId
     * are cleared only by reset().
     */
    public int seiBitrate = -1;
    public int seiFps = -1;
    /**
     * subScene, the push size, seiAppDataUpdateTs, the two outlet send times and renderType are
     * not assigned by any reset method.
     */
    public int subScene = -1;
    public int pushVideoWidth = -1;
    public int pushVideoHeight = -1;
    public long seiAppDataUpdateTs = -1;
    public long videoParamSendOutletTime;
    public long firstVideoFrameSendOutletTime;
    public int renderType = -1;

    /**
     * The stream info and video device wait times are not assigned by any reset method.
     */
    public long streamInfoFindTime;
    public long streamInfoFoundTime;

    public long videoDeviceWaitStartTime;
    public long videoDeviceWaitEndTime;

    /**
     * reset() restores dnsIP to "none", but resolution, headerXServerIP and headerVia keep
     * whatever was last written.
     */
    public String dnsIP = "none";
    public String resolution = "none";
    public String headerXServerIP = "none";
    public String headerVia = "none";
    public String ttQuicSDKVersion = "0.0.0.0";
    public String quicRejReasons = "";
    public String h2NegotiateProtocol = "";
    public String h2PushUrlList = "";
    public int quicRejCount = -1;
    public int h2RaceResult = -1;
    public int h2PushedStreamCount = 0;
    /**
     * The socket error type and code are not reset. mCertVerifyFailed and mCertVerifyDetail are
     * cleared by resetFirstFrameInfo.
     */
    public int mSocketErrType = -1;
    public int mSocketErrCode = 0;
    public int mCertVerifyFailed = 0;
    public String mCertVerifyDetail = "";
    public String mRedirectURL = "";

    /**
     * The stall buffer readings start at -1 and are not assigned by any reset method.
     */
    public long videoBufferTimeOnStallStart = -1;
    public long audioBufferTimeOnStallStart = -1;
    public long videoBufferTimeOnStallEnd = -1;
    public long audioBufferTimeOnStallEnd = -1;

    //quic report fields
    public int quicReportCcreTagInChlo = 0;
    /**
     * None of the quicReport fields, quicReportInfo or quicConnectionId is assigned by a reset
     * method. quicReportInfo starts as the empty JSON object text "{}" rather than "".
     */
    public int quicReportJccoTagInChlo = 0;
    public int quicReportSsrTagInChlo = 0;
    public int quicReportIrttTagInChlo = 0;
    public String quicReportCctkTagInChlo = "";
    public String quicReportNtypTagInChlo = "";
    public String quicReportCcfbTagInShlo = "";
    public String quicReportCctkFrameData = "";

    //for quic report
    public String quicReportInfo = "{}";
    public String quicConnectionId = "";

    /**
     * Cleared only by reset().
     */
    public String networkStats = "";

    /**
     * These live open/connect/read/render times and the player pipeline creation times below are
     * cleared only by reset(), not by resetFirstFrameInfo.
     */
    public long audioLiveOpenTime = 0L;
    public long videoLiveOpenTime = 0L;
    public long audioLiveConnectTime = 0L;
    public long videoLiveConnectTime = 0L;
    public long audioFirstLivePacketReadTime = 0L;
    public long videoFirstLivePacketReadTime = 0L;
    public long audioFirstLiveFrameRenderTime = 0L;
    public long videoFirstLiveFrameRenderTime = 0L;
    public long playerFormaterCreateTime = 0L;
    public long playerDemuxerBeginTime = 0L;
    public long playerDemuxerCreateTime = 0L;
    public long playerAVDecoderCreateTime = 0L;
    public long playerVideoDecoderCreateTime = 0L;
    public long playerVideoDecoderOpenedTime = 0L;
    public long playerOutletCreateTime = 0L;
    public long audioCachedNum = 0L;
    public long videoCachedNum = 0L;

    /**
     * The preload counters and the cache/live open times below are zeroed together in reset().
     */
    public int preloadResourceTotal = 0;
    public int preloadTaskTotal = 0;
    public int preloadTaskSuccess = 0;
    public int preloadTaskFail = 0;
    public int preloadTaskNotExecute = 0;
    public int bussinessPreloadResTotal = 0;
    public long cacheOpenStartTime = 0L;
    public long cacheOpenEndTime = 0L;
    public long cacheReadEofTime = 0L;
    public long liveOpenStartTime = 0L;
    public long liveOpenEndTime = 0L;
    public long liveReadFirstPacketTime = 0L;
    public long abrSwitchFindStreamInfoCost = 0L;
    public String abrRequestUrl = "";
    /**
     * Starts at -1, unlike the neighbouring abrSwitchFindStreamInfoCost, which starts at 0.
     * reset() keeps that difference.
     */
    public long abrSwitchCloseIOCost = -1;

    /**
     * reset() zeroes the three flow sizes but not the two IO play-time totals that follow.
     */
    public long liveIOHttpFlowSize = 0L;
    public long liveIOP2pFlowSize = 0L;

    public long liveIOP2pMobileFlowSize = 0L;
    public long liveIOHttpIOPlayTime = 0L;
    public long liveIOP2pIOPlayTime = 0L; //记录使用p2p的时间

    public String liveioRaceTypeResult = "none";
    public long liveioRaceConnectCost = -1L;
    public String liveioRaceResultIP = "";

    //404 record
    public long httpNotFoundTime = -1L;
    /**
     * Together with httpNotFoundTime above, this starts at -1 and is not assigned by any reset
     * method.
     */
    public long liveioDispatchCost = -1L;

    /**
     * Zeroed by resetFirstFrameInfo, not by resetPlayingInfo.
     */
    public long lastPlayingTs = 0L;

    public int mStreamType = -1;
    /**
     * Null until some caller assigns an array, and reset() sets it back to null, so readers must
     * handle null.
     */
    public JSONArray mABRStreamInfo = null;

    public int switchToCellularNetworkReason = -1;
    public int switchToDefaultNetworkReason = -1;
    public String switchToCellularNetworkDetail = "";
    public String switchToDefaultNetworkDetail = "";
    /**
     * The result fields start at 1 while the reason fields start at -1. reset() restores both
     * pairs to those values.
     */
    public int switchToCellularNetworkResult = 1;
    public int switchToDefaultNetworkResult = 1;

    // quic调参
    public long enableCCTK = -1L;
    /**
     * Together with enableCCTK above, this uses -1 as the unset value, and reset() restores it.
     */
    public long enableJCCO = -1L;

    /**
     * The catch-up and slow-play counters and hurryDebugInfo are cleared only by reset().
     */
    public int lastCheckSpeedBufferLength = 0;
    public int minCheckSpeedBufferLength = 0;
    public int normalHurryPlayCnt = 0;
    public int normalHurryPlayDuration = 0;
    public int normalHurryPlayCatchBufferLength = 0;
    public int quickHurryPlayCnt = 0;
    public int quickHurryPlayDuration = 0;
    public int quickHurryPlayCatchBufferLength = 0;
    public int slowPlayCnt = 0;
    public int slowPlayDuration = 0;
    public String hurryDebugInfo = "";

    /**
     * -1 marks each delay as not yet measured, and resetE2EDelayInfo restores it.
     */
    public int audiencePullDelay = -1;
    public int audienceDecodeDelay = -1;
    public int audiencePlayControlDelay = -1;
    public int audienceRenderDelay = -1;
    public int audienceTotalDelay = -1;
    public long audienceRtmRealXDelay = -1;

    public int enableStartUpOptimize = 0;
    /**
     * playInternalInvokeStartTs and playInternalInvokeEndTs are not assigned by any reset method.
     * The startup strategy times after them are cleared by reset().
     */
    public long playInternalInvokeStartTs = 0;
    public long playInternalInvokeEndTs = 0;
    public long parseStrategyConfigCostUs = 0;
    public long startupResolutionDecisionStartTs = 0;
    public long startupStrategyStartTs = 0;
    public long startupStrategyEndTs = 0;
    public long startupResolutionDecisionEndTs = 0;

    public int enablePlayV2ToSupportPrefetch = 0;
    public boolean prefetchEnabled = false;
    public boolean prefetchExecuted = false;
    public int prefetchType = -1;
    public String prefetchSessionID = null;
    // placeholder value of prefetchResult / prefetchHttpCode while no prefetch result is known
    final int PREFETCH_NO_RESULT_ERROR_CODE = -10000;
    public int prefetchResult = PREFETCH_NO_RESULT_ERROR_CODE;
    public int prefetchHttpCode = PREFETCH_NO_RESULT_ERROR_CODE;
    public long prefetchDurationMs = 0;
    public long sinceLastPlayerStopMs = -1;
    // ---------------数据指标类型定义结束----------------

    // ---------------公共内部接口定义----------------
    public void reset() {
        // reset() runs the four group resets first and then clears the fields they leave alone.
        // The group resets only assign constants, and each field that two of them share gets the
        // same value, so the order of steps does not change the outcome. Fields assigned nowhere
        // in reset(), such as resolution or the quicReport fields, keep their values.
        this.resetFirstFrameInfo();
        this.resetPlayingInfo();
        this.resetRTMSessionInfo();
        this.resetE2EDelayInfo();

        this.isTooLargeAVDiff = 0;

        // mCertVerifyDetail and mRedirectURL were already cleared by resetFirstFrameInfo, so only
        // abrRequestUrl is new here.
        this.mCertVerifyDetail = "";
        this.mRedirectURL = "";
        this.abrRequestUrl = "";

        playTime = 0;
        playTimePreview = 0;
        dnsIP = "none";
        delay = 0;
        delayOnFirstFrame = 0;
        startDelayOfPlaying = 0;
        seiSource = "none";
        seiVer = 0;
        channelId = "none";
        mStreamType = -1;
        mABRStreamInfo = null;
        enableCCTK = -1;
        enableJCCO = -1;
        isTooLargeAVDiff = 0;

        //ttquic接入
        ttQuicSDKVersion = "0.0.0.0";
        quicRejReasons = "";
        h2NegotiateProtocol = "";
        h2PushUrlList = "";

        quicRejCount = -1;
        h2RaceResult = -1;
        h2PushedStreamCount = 0;

        cmafVideoReqSeqSeries = "";
        cmafAudioReqSeqSeries = "";

        networkStats = "";

        audioLiveOpenTime = 0L;
        videoLiveOpenTime = 0L;
        audioLiveConnectTime = 0L;
        videoLiveConnectTime = 0L;
        audioFirstLivePacketReadTime = 0L;
        videoFirstLivePacketReadTime = 0L;
        audioFirstLiveFrameRenderTime = 0L;
        videoFirstLiveFrameRenderTime = 0L;
        playerDemuxerBeginTime = 0L;
        playerDemuxerCreateTime = 0L;
        playerFormaterCreateTime = 0L;
        playerAVDecoderCreateTime = 0L;
        playerVideoDecoderCreateTime = 0L;
        playerVideoDecoderOpenedTime = 0L;
        playerOutletCreateTime = 0L;
        audioCachedNum = 0L;
        videoCachedNum = 0L;
        preloadResourceTotal = 0;
        preloadTaskTotal = 0;
        preloadTaskSuccess = 0;
        preloadTaskFail = 0;
        preloadTaskNotExecute = 0;
        bussinessPreloadResTotal = 0;
        cacheOpenStartTime = 0L;
        cacheOpenEndTime = 0L;
        cacheReadEofTime = 0L;
        liveOpenStartTime = 0L;
        liveOpenEndTime = 0L;
        liveReadFirstPacketTime = 0L;
        abrSwitchFindStreamInfoCost = 0L;
        abrSwitchCloseIOCost = -1;

        liveIOP2pFlowSize = 0L;
        liveIOP2pMobileFlowSize = 0L;
        liveIOHttpFlowSize = 0L;
        liveioRaceTypeResult = "none";
        liveioRaceConnectCost = -1L;
        liveioRaceResultIP = "";

        switchToCellularNetworkReason = -1;
        switchToDefaultNetworkReason = -1;
        switchToCellularNetworkDetail = "";
        switchToDefaultNetworkDetail = "";
        switchToCellularNetworkResult = 1;
        switchToDefaultNetworkResult = 1;

        flvTagBasedSpeed = 0;
        estimatedBandWidth = 0;
        estimatedSamplesSD = 0;
        avgEstimatedBandWidth = 0;
        avgEstimatedSD = 0;

        lastCheckSpeedBufferLength = 0;
        minCheckSpeedBufferLength = 0;
        normalHurryPlayCnt = 0;
        normalHurryPlayDuration = 0;
        normalHurryPlayCatchBufferLength = 0;
        quickHurryPlayCnt = 0;
        quickHurryPlayDuration = 0;
        quickHurryPlayCatchBufferLength = 0;
        slowPlayCnt = 0;
        slowPlayDuration = 0;
        hurryDebugInfo = "";

        enableStartUpOptimize = 0;

        parseStrategyConfigCostUs = 0;
        startupResolutionDecisionStartTs = 0;
        startupStrategyStartTs = 0;
        startupStrategyEndTs = 0;
        startupResolutionDecisionEndTs = 0;

        enablePlayV2ToSupportPrefetch = 0;
        prefetchEnabled = false;
        prefetchExecuted = false;
        prefetchType = -1;
        prefetchSessionID = null;
        prefetchResult = PREFETCH_NO_RESULT_ERROR_CODE;
        prefetchHttpCode = PREFETCH_NO_RESULT_ERROR_CODE;
        prefetchDurationMs = 0;
        sinceLastPlayerStopMs = -1;
    }

    /**
     * Sets all six audience delay readings back to -1 and touches nothing else.
     */
    public void resetE2EDelayInfo() {
        audiencePullDelay = -1;
        audienceDecodeDelay = -1;
        audiencePlayControlDelay = -1;
        audienceRenderDelay = -1;
        audienceTotalDelay = -1;
        audienceRtmRealXDelay = -1;
    }

    /**
     * Clears first-frame timing along with the CMAF, per-track HTTP/TCP, CDN, QUIC, HTTP/2 and
     * certificate fields, plus lastPlayingTs and the two rtm timestamps. It shares
     * SDKDNSTimeStamp, the packet timestamps and videoDecodeTimestamp with resetRTMSessionInfo,
     * and the render timestamps with resetPlayingInfo.
     */
    public void resetFirstFrameInfo() {
        this.startPlayTime = 0;
        this.startPlayTimeInvoke = 0;
        this.SDKDNSTimeStamp = 0;
        this.callPrepareTime = 0;
        this.playerDNSTimestamp = 0;
        this.playerOpenInputTimestamp = 0;
        this.tcpConnectTimestamp = 0;
        this.tcpFirstPacketTimestamp = 0;
        this.videoPacketTimestamp = 0;
        this.audioPacketTimestamp = 0;
        this.videoDecodeTimestamp = 0;
        this.audioDecodeTimestamp = 0;
        this.videoRenderTimestamp = 0;
        this.audioRenderTimestamp = 0;
        this.videoRenderTimeForPlayerCore = 0;
        this.prepareEndTimestamp = 0;
        this.videoDeviceOpenTime = 0;
        this.videoDeviceOpenedTime = 0;
        this.audioDeviceOpenTime = 0;
        this.audioDeviceOpenedTime = 0;
        this.downloadSpeedOnFirstFrame = 0;
        this.videoBufferTimeOnFirstFrame = 0;
        this.audioBufferTimeOnFirstFrame = 0;
        this.waitingTimeAfterFirstFrame = 0;
        // -1 rather than 0, matching the field's initializer, since this size is unknown until it
        // is recorded.
        this.socketRecvBufferSizeOnFirstFrame = -1;
        this.startUpVRTBitrate = 0;
        this.startUpVRTPSNR = 0;
        this.tfoFallBackTime = 0;
        this.cmafMpdConntectTimestamp = 0;
        this.cmafAudioFirstSegConntectTimestamp = 0;
        this.cmafVideoFirstSegConntectTimestamp = 0;
        this.cmafVideoMinSeqNo = -1;
        this.cmafAudioMinSeqNo = -1;
        this.cmafVideoMaxSeqNo = -1;
        this.cmafAudioMaxSeqNo = -1;
        this.cmafVideoReqSeqNo = -1;
        this.cmafAudioReqSeqNo = -1;
        this.cmafAudioHitPush = 0;
        this.cmafVideoHitPush = 0;
        this.cmafVideoEWMpdCached = -1;
        this.cmafVideoEWMpdEdgeCost = 0;
        this.cmafVideoEWMpdOriginCost = 0;
        this.cmafAudioEWMpdCached = -1;
        this.cmafAudioEWMpdEdgeCost = 0;
        this.cmafAudioEWMpdOriginCost = 0;

        this.cmafVideoEWMp4Cached = -1;
        this.cmafVideoEWMp4EdgeCost = 0;
        this.cmafVideoEWMp4OriginCost = 0;
        this.cmafAudioEWMp4Cached = -1;
        this.cmafAudioEWMp4EdgeCost = 0;
        this.cmafAudioEWMp4OriginCost = 0;
        this.cmafStartMode = 0;
        this.videoTcpConnectTimestamp = 0;
        this.audioTcpConnectTimestamp = 0;
        this.videoTcpFirstPacketTimestamp = 0;
        this.audioTcpFirstPacketTimestamp = 0;
        this.cmafMdpHttpReqFinishTimestamp = 0;
        this.cmafMdpHttpResFinishTimestamp = 0;
        this.videoHttpReqFinishTimestamp = 0;
        this.audioHttpReqFinishTimestamp = 0;
        this.videoHttpResFinishTimestamp = 0;
        this.audioHttpResFinishTimestamp = 0;
        this.audioRequestCDNCached = -1;
        this.videoRequestCDNCached = -1;
        this.audioRequestTimeToSource = -1;
        this.videoRequestTimeToSource = -1;
        this.audioRequestTimeForCDN = -1;
        this.videoRequestTimeForCDN = -1;
        this.quicConfigCached = -1;
        this.quicCHLOCount = -1;
        this.quicFirstFrameCHLOCount = -1;
        this.videoFirstPacketPos = -1;
        this.videoFirstPacketPts = -1;
        this.audioFirstPacketPos = -1;
        this.audioFirstPacketPts = -1;
        this.quicOpenResult = -1;
        this.dropAudioPts = -1;
        this.dropAudioCostTime = -1;
        this.tfoSuccess = -1;
        this.isTooLargeAVDiff = 0;

        this.httpReqFinishTimestamp = 0;
        this.httpResFinishTimestamp = 0;

        this.h2ContextStartCost = -1;
        this.h2Reused = -1;
        this.quicFifoSize = -1;

        this.httpOpenStartTimestamp = 0;
        this.transOpenStartTimestamp = 0;
        this.socketCreateSuccessTimestamp = 0;
        this.is3xxHappenTimestamp = 0;
        this.mCertVerifyFailed = 0;
        this.mCertVerifyDetail = "";
        this.mRedirectURL = "";

        this.rtmSendRequestTimestamp = -1;
        this.rtmSignalConnectedTimestamp = -1;
        this.lastPlayingTs = 0;
    }

    /**
     * Clears the running playback counters, buffer levels and SEI bitrate/fps. It also zeroes
     * videoRenderTimestamp and audioRenderTimestamp, so calling it alone mid-session also clears
     * those first-frame render times.
     */
    public void resetPlayingInfo() {
        this.downloadSize = 0;
        this.playedSize = 0;
        this.fps = 0;
        this.totalRenderNumber = 0;
        this.videoBufferTime = 0;
        this.audioBufferTime = 0;
        this.audioDecoderBufferTime = 0;
        this.videoDecoderBufferTime = 0;
        this.audioBasePlayerBufferTime = 0;
        this.videoBasePlayerBufferTime = 0;
        this.audioGraphDuration = 0;
        this.videoRenderTimestamp = 0;
        this.audioRenderTimestamp = 0;

        this.seiBitrate = -1;
        this.seiFps = -1;
        this.isTooLargeAVDiff = 0;
    }

    /**
     * Clears RTC signalling times up to rtcStartTime and sets rtcStatInfo back to "none". It also
     * zeroes SDKDNSTimeStamp, both packet timestamps and videoDecodeTimestamp, which
     * resetFirstFrameInfo clears too. It leaves audioDecodeTimestamp and the rtcReceive and
     * rtcToDecode times untouched.
     */
    public void resetRTMSessionInfo() {
        this.rtmSessionStartTime = 0;
        this.SDKDNSTimeStamp = 0;
        this.rtcInitedTime = 0;
        this.rtmSignalOfferCreatedTime = 0;
        this.rtmDNSTime = 0;
        this.rtmSignalTransportConnectedTime = 0;
        this.rtmTLSHandshakeTime = 0;
        this.rtcOfferSendTime = 0;
        this.rtcAnswerRecvTime = 0;
        this.rtmAnswerUpdateTime = 0;
        this.rtmDataIceConnectStartTime = 0;
        this.rtcIceConnectedTime = 0;
        this.videoPacketTimestamp = 0;
        this.audioPacketTimestamp = 0;
        this.videoDecodeTimestamp = 0;
        this.rtcStartTime = 0;
        rtcStatInfo = "none";
    }
    // ---------------公共内部接口定义结束----------------

}
