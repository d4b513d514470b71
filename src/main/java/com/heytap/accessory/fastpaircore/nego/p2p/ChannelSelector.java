/*
 * Chooses the Wi-Fi P2P operating frequency for a negotiation between this device and a peer, and
 * supplies this device's side of that exchange. getParams fills a reused P2pNegoParams with
 * supported bands, the current station frequency, PHY and DBS capacity and any formed P2P group,
 * waiting briefly for two asynchronous replies. createResult rebuilds candiMap from scratch and
 * prunes it by band support, country channel lists and the peer's channel bitmasks. It then scores
 * each candidate for bandwidth, the frequencies either side already uses, nearby access points,
 * avoid channels and Bluetooth, and writes the winner plus group-role statuses into a reused
 * P2pNegoConfirm. Both returned objects are the same instances on every call, so each call
 * overwrites the previous result.
 */
package com.heytap.accessory.fastpaircore.nego.p2p;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.SystemClock;

import com.heytap.accessory.fastpaircore.bluetooth.NativeWifiBridge;
import com.heytap.accessory.fastpaircore.log.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ChannelSelector implements NegoParamsSource {

    public static final String TAG = "ChannelSelector";

    private WifiManager wifiManager = null;

    /**
     * Reused by every getParams call. createResult reads it as this side's parameters, so
     * getParams must run first for the local frequency, role and intent to be set.
     */
    private P2pNegoParams localParam = null;

    private Context context = null;

    private boolean debug = Logger2.isDebug();

    /**
     * Partly reset on each createResult; callers receive this same instance every time.
     */
    private P2pNegoConfirm confirmResult = null;

    /**
     * Only printed by dumpCandidates.
     */
    private byte channelPolicy = 1;

    private WifiP2pManager p2pManager = null;

    private WifiP2pController p2pHelper = null;

    /**
     * Candidates keyed by frequency in MHz. It is a LinkedHashMap, so iteration follows insertion
     * order, and pickBestCandidate relies on that order to break score ties in favour of the
     * earlier entry.
     */
    private Map<Integer, Candidate> candiMap;

    /**
     * Inclusive 5 GHz blocks of four 20 MHz channels each (e.g. 5180–5240). isSameBand uses them
     * whole, as 80 MHz groupings, and isSameBandSplit uses them as two 40 MHz halves.
     */
    private List<FreqRange> freqRanges;

    private Candidate bestCandidate = null;

    public ChannelSelector(Context context) {
        this.context = context;
        this.p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

        localParam = new P2pNegoParams();
        confirmResult = new P2pNegoConfirm();
        p2pHelper = new WifiP2pController(this.context);

        candiMap = new LinkedHashMap<>();
        freqRanges = new ArrayList<>();
        freqRanges.add(new FreqRange(5180, 5240));
        freqRanges.add(new FreqRange(5745, 5805));
        freqRanges.add(new FreqRange(5260, 5320));
        freqRanges.add(new FreqRange(5500, 5560));
        freqRanges.add(new FreqRange(5580, 5640));
        freqRanges.add(new FreqRange(5660, 5720));
    }

    /**
     * Subtracts an RSSI-based penalty from the candidate and returns it; an access point on
     * exactly the candidate frequency costs one point more. Example: level −60 on the same
     * frequency takes 3 + 1 = 4 off the score. The recordScore calls only feed the debug
     * breakdown.
     */
    private static int applyScanInterference(ScanResult scanResult, Candidate candidate) {
        int penalty = rssiToPenalty(scanResult.level);
        if (candidate.freq == scanResult.frequency) {
            penalty += 1;
            candidate.recordScore(7, -1);
        }
        candidate.score -= penalty;
        candidate.recordScore(1, -penalty);
        return penalty;
    }

    /**
     * Caps each candidate's width at what both sides support (0, 1 or 2 from createResult), then
     * rewards wider channels: +50 for 1 and +100 for 2. Example: with myFreqBand 1, a 5180
     * candidate built with maxBw 2 is lowered to 1 and gains 50. The 2.4 GHz and 5825–5865
     * candidates keep maxBw 0 and gain nothing. The lowered maxBw stays on the candidate and
     * narrows the later overlap checks.
     */
    private void applyBandBonus(byte myFreqBand) {
        final Collection<Candidate> candidates = candiMap.values();
        for (Candidate candidate : candidates) {
            if (candidate.maxBw > myFreqBand) {
                candidate.maxBw = myFreqBand;
            }

            switch (candidate.maxBw) {
                case 0:
                    break;
                case 1:
                    candidate.score += 50;
                    candidate.addToCategory(2, 50);
                    break;
                case 2:
                    candidate.score += 100;
                    candidate.addToCategory(2, 100);
                    break;
            }
        }
    }

    /**
     * Clears and refills candiMap in this order: 2412, 2437 and 2462 plus either side's current
     * 2.4 GHz frequency; then 5825–5865 at width 0; then the 5 GHz blocks matching freqRanges at
     * width 2. Putting a key that already exists replaces its Candidate but keeps the key's first
     * position in the LinkedHashMap.
     */
    private void buildCandidates(P2pNegoParams mine, P2pNegoParams peer) {
        candiMap.clear();

        candiMap.put(2412, new Candidate(2412, (byte) 0, (byte) 0));
        candiMap.put(2437, new Candidate(2437, (byte) 0, (byte) 0));
        candiMap.put(2462, new Candidate(2462, (byte) 0, (byte) 0));

        if (WifiChannelUtils.is2GhzChannel(mine.sfreq)) {
            candiMap.put(mine.sfreq, new Candidate(mine.sfreq, (byte) 0, (byte) 0));
        }
        if (WifiChannelUtils.is2GhzChannel(peer.sfreq)) {
            candiMap.put(peer.sfreq, new Candidate(peer.sfreq, (byte) 0, (byte) 0));
        }

        // Every band 1 candidate starts with 50 points from the Candidate constructor.
        candiMap.put(5825, new Candidate(5825, (byte) 1, (byte) 0));
        candiMap.put(5845, new Candidate(5845, (byte) 1, (byte) 0));
        candiMap.put(5865, new Candidate(5865, (byte) 1, (byte) 0));

        for (int freq = 5180; freq <= 5320; freq += 20) {
            candiMap.put(freq, new Candidate(freq, (byte) 1, (byte) 2));
        }

        for (int freq = 5500; freq <= 5720; freq += 20) {
            candiMap.put(freq, new Candidate(freq, (byte) 1, (byte) 2));
        }

        for (int freq = 5745; freq <= 5805; freq += 20) {
            candiMap.put(freq, new Candidate(freq, (byte) 1, (byte) 2));
        }
    }

    /**
     * Rewards the frequency a side already uses: 600 when that side becomes group owner in
     * createResult, otherwise 100. If the side is a group client and supportsBand2g holds, the
     * bonus plus 200 goes to extraScore, which pickBestCandidate counts only among candidates in
     * its first-pass winner's band. Otherwise the bonus goes to the main score. Nothing happens
     * when sfreq is 0, is not a valid channel, or was pruned from candiMap.
     */
    private void applyConnectedBonus(P2pNegoParams params, boolean stronger) {
        final int freq = params.sfreq;
        if ((freq == 0) || !WifiChannelUtils.isValidChannel(freq)) {
            return;
        }
        final Candidate candidate = candiMap.get(freq);
        if (candidate == null) {
            return;
        }
        int score = stronger ? 600 : 100;
        if (params.isGroupClient() && params.supportsBand2g()) {
            candidate.extraScore += (score + 200);
            candidate.addToCategory(4, score + 200);
        } else {
            candidate.score += score;
            candidate.addToCategory(3, score);
        }
    }

    /**
     * Logs only the surviving frequency keys, not their scores.
     */
    private void logCandidates(String msg) {
        P2pNegoLogger.logInfo(TAG, "logCandidates " + msg);
        Set<Integer> freqSet = candiMap.keySet();
        P2pNegoLogger.logInfo(TAG, "logCandidates freqs: " + freqSet.toString());
    }

    /**
     * Returns true only when the first freqRanges block containing freq1 also contains freq2; a
     * freq1 outside every block gives false. Example: 5200 and 5240 share 5180–5240, but 5240 and
     * 5260 do not.
     */
    private boolean isSameBand(int freq1, int freq2) {
        for (FreqRange range : freqRanges) {
            if (range.contains(freq1)) {
                if (range.contains(freq2)) {
                    return true;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Maps a channel width to an overlap test. Width 0 needs the same frequency, width 1 the same
     * 40 MHz half of a block, and width 2 or more the same 80 MHz block.
     */
    private boolean isCompatibleFreq(int freq1, int freq2, byte maxBw) {
        if (maxBw == 0) {
            return freq1 == freq2;
        } else if (maxBw == 1) {
            return isSameBandSplit(freq1, freq2);
        } else {
            return isSameBand(freq1, freq2);
        }
    }

    /**
     * Returns the first entry of the peer's list that is a valid channel still present in
     * candiMap, or 0 if there is none. Entries are not checked for band.
     */
    private int pickPeerPreferredFreq(P2pNegoParams peer) {
        P2pNegoLogger.logError(TAG, "neither connected to 5g, check the peer's preferred freq list");
        if (peer.freqList == null) {
            return 0;
        }
        for (int freq : peer.freqList) {
            if (!WifiChannelUtils.isValidChannel(freq) || !candiMap.containsKey(freq)) {
                continue;
            }
            P2pNegoLogger.logError(TAG, "choose peer's preferred 5G freq " + freq);
            return freq;
        }
        return 0;
    }

    /**
     * Makes two passes in insertion order. The first takes the highest score, and on a tie moves
     * only to the high-intent side's frequency. The second stays inside the winner's band and
     * compares score + extraScore, again letting ties go to that frequency. Example: if 5180 wins
     * the first pass with 150, a 5200 candidate with score 140 and extraScore 800 replaces it, but
     * a 2437 candidate with a larger sum cannot. Returns null only when candiMap is empty.
     */
    private Candidate pickBestCandidate(P2pNegoParams mine, P2pNegoParams peer) {
        Candidate bestCandidate = null;

        int highIntentFreq;
        // Equal intents favour this side's station frequency.
        if (mine.goIntent >= peer.goIntent) {
            highIntentFreq = mine.sfreq;
        } else {
            highIntentFreq = peer.sfreq;
        }

        final Collection<Candidate> candidates = candiMap.values();
        // select first the best candidate
        for (Candidate candidate : candidates) {
            if (bestCandidate == null || candidate.score > bestCandidate.score || (candidate.score
                    == bestCandidate.score && candidate.freq == highIntentFreq)) {
                bestCandidate = candidate;
            }
        }

        // within same band, select the candidate with extra score
        for (Candidate candidate : candidates) {
            if (bestCandidate != null && candidate.band == bestCandidate.band) {
                if (candidate.score + candidate.extraScore > bestCandidate.score
                        + bestCandidate.extraScore
                        || (candidate.score + candidate.extraScore == bestCandidate.score
                        + bestCandidate.extraScore && candidate.freq == highIntentFreq)) {
                    bestCandidate = candidate;
                }
            }
        }
        return bestCandidate;
    }

    /**
     * Penalises candidates near the avoid channels reported by p2pHelper: −30 on overlap, or −40
     * when one of them matches the candidate exactly. It then subtracts a Bluetooth penalty from
     * every 2.4 GHz candidate: 10 if the adapter is on, plus 30 each for a connected A2DP or
     * headset profile, so at most 70.
     */
    private void applyLocalInterference() {
        // avoid channels
        final int[] mockChannels = p2pHelper.getAvoidChannels();
        if (mockChannels != null && mockChannels.length > 0) {
            for (Candidate candi : candiMap.values()) {
                boolean ovlap = false;
                boolean overWithSameChannel = false;
                for (int mockChannel : mockChannels) {
                    if ((WifiChannelUtils.is2GhzChannel(mockChannel) && candi.band == 0)) {
                        // Uses the candidate's width after applyBandBonus. 2.4 GHz candidates keep
                        // maxBw 0, so any avoid channel within 22 MHz counts.
                        if (isWithinWidth(mockChannel, candi.freq, candi.maxBw)) {
                            ovlap = true;
                        }
                    } else if (WifiChannelUtils.is5GhzChannel(mockChannel) && candi.band == 1) {
                        if (isCompatibleFreq(mockChannel, candi.freq, candi.maxBw)) {
                            ovlap = true;
                        }
                    }
                    // An exact match only raises the penalty when an overlap was also found for
                    // this candidate.
                    if (mockChannel == candi.freq) {
                        overWithSameChannel = true;
                    }
                }
                if (ovlap) {
                    if (overWithSameChannel) {
                        candi.score -= 40;
                        candi.addToCategory(5, -40);
                    } else {
                        candi.score -= 30;
                        candi.addToCategory(5, -30);
                    }
                }
            }
        }

        // bt
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        int btPenalty = 0;
        if (btAdapter.isEnabled()) {
            btPenalty += 10;
        }
        // Profile state 2 is BluetoothProfile.STATE_CONNECTED.
        boolean a2dpConn = btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == 2;
        if (a2dpConn) {
            btPenalty += 30;
        }
        boolean headsetConn = btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == 2;
        if (headsetConn) {
            btPenalty += 30;
        }
        if (btPenalty > 0) {
            for (Candidate candidate : candiMap.values()) {
                if (candidate.band == 0) {
                    candidate.score -= btPenalty;
                    candidate.addToCategory(6, -btPenalty);
                }
            }
        }
    }

    /**
     * Works like isSameBand but with 40 MHz halves: each block is split into [low, low+20] and
     * [high−20, high]. Example: 5220 and 5240 share the upper half of 5180–5240, while 5200 and
     * 5220 fall in different halves and give false. The break only leaves the inner loop, so later
     * blocks are still checked. The same two FreqRange objects are overwritten for every block.
     */
    private boolean isSameBandSplit(int freq1, int freq2) {
        FreqRange[] splitRanges = {new FreqRange(), new FreqRange()};
        for (FreqRange range : freqRanges) {
            splitRanges[0].low = range.low;
            splitRanges[0].high = range.low + 20;
            splitRanges[1].high = range.high;
            splitRanges[1].low = range.high - 20;

            for (int i = 0; i < 2; i++) {
                FreqRange splitRange = splitRanges[i];
                if (splitRange.contains(freq1)) {
                    if (splitRange.contains(freq2)) {
                        return true;
                    } else {
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * For 2.4 GHz, counts two frequencies as overlapping within 22 MHz at width 0 and within 44
     * MHz at any wider width. Example: 2412 and 2437 differ by 25, so they overlap only when maxBw
     * is not 0.
     */
    private static boolean isWithinWidth(int freq1, int freq2, byte maxBw) {
        int delta = Math.abs(freq1 - freq2);
        if (maxBw == 0) {
            return delta <= 22;
        } else {
            return delta <= 44;
        }
    }

    /**
     * Drops every candidate marked disabled, removing through the iterator so the map can change
     * during iteration without a ConcurrentModificationException.
     */
    private void removeUnavailable() {
        final Set<Entry<Integer, Candidate>> candidates = candiMap.entrySet();
        for (final Iterator<Entry<Integer, Candidate>> iterator = candidates.iterator(); iterator
                .hasNext(); ) {
            final Entry<Integer, Candidate> entity = iterator.next();
            final Candidate candidate = entity.getValue();
            if (!candidate.enabled) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes candidates the peer cannot use. In channels2g, bit i (i < 13) stands for 2412 + 5·i
     * MHz and bit 13 for 2484. In channels5g, bit i stands for SUPPORTED_FREQS[i]. A band whose
     * mask is 0 is left unfiltered. Example: channels2g = 0b101 keeps only 2412 and 2422 among 2.4
     * GHz frequencies, so 2437 and 2462 are dropped.
     */
    private void filterByPeerSupport(P2pNegoParams peer) {
        Set<Integer> supported2GhzSet = new HashSet<>();
        Set<Integer> supported5GhzSet = new HashSet<>();
        if (peer.channels2g != 0) {
            for (int i = 0; i < 14; i++) {
                int flag = 1 << i;
                if ((peer.channels2g & flag) == flag) {
                    if (i < 13) {
                        supported2GhzSet.add(2412 + i * 5);
                    } else {
                        supported2GhzSet.add(2484);
                    }
                }
            }
        }
        if (peer.channels5g != 0) {
            int[] freqs = P2pNegoParams.SUPPORTED_FREQS;
            for (int i = 0; i < freqs.length; i++) {
                int flag = 1 << i;
                if ((peer.channels5g & flag) == flag) {
                    supported5GhzSet.add(freqs[i]);
                }
            }
        }

        if (supported2GhzSet.size() > 0 || supported5GhzSet.size() > 0) {
            final Set<Entry<Integer, Candidate>> candidates = candiMap.entrySet();
            for (final Iterator<Entry<Integer, Candidate>> iterator = candidates.iterator();
                    iterator
                            .hasNext(); ) {
                final Entry<Integer, Candidate> entity = iterator.next();
                int freq = entity.getKey();
                if (supported2GhzSet.size() > 0 && WifiChannelUtils.is2GhzChannel(freq) && !supported2GhzSet
                        .contains(freq)) {
                    iterator.remove();
                }
                if (supported5GhzSet.size() > 0 && WifiChannelUtils.is5GhzChannel(freq) && !supported5GhzSet
                        .contains(freq)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Penalises candidates that overlap recent, strong access points. Results 15 s old or older
     * are skipped; the timestamp is in microseconds since boot, hence the /1000. Results at −70
     * dBm or weaker are skipped too, as are access points on either side's current frequency.
     */
    private void applyScanResults(P2pNegoParams mine, P2pNegoParams peer) {
        final long now = SystemClock.elapsedRealtime();
        final List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            long age = now - (scanResult.timestamp / 1000);
            if (age >= 15000) {
                continue;
            }
            if (scanResult.level > -70
                    && scanResult.frequency != mine.sfreq
                    && scanResult.frequency != peer.sfreq) {
                // Derives the access point's width class from ScanResult.channelWidth: 80 MHz or
                // wider gives 2, 40 MHz in 5 GHz gives 1, and anything else gives 0. The wider of
                // this and the candidate's own width sets how far an overlap reaches.
                int bandwidth20M40M = 2;
                if (scanResult.channelWidth < 2) {
                    bandwidth20M40M = scanResult.channelWidth == 1
                            && WifiChannelUtils.is5GhzChannel(scanResult.frequency) ? 1 : 0;
                }
                final Collection<Candidate> candidates = candiMap.values();
                for (Candidate candidate : candidates) {
                    byte limited = (byte) Math.max(bandwidth20M40M, candidate.maxBw);
                    if (WifiChannelUtils.is2GhzChannel(scanResult.frequency) && candidate.band == 0) {
                        if (isWithinWidth(scanResult.frequency, candidate.freq, limited)) {
                            applyScanInterference(scanResult, candidate);
                        }
                    } else if (WifiChannelUtils.is5GhzChannel(scanResult.frequency) && candidate.band
                            == 1) {
                        if (isCompatibleFreq(scanResult.frequency, candidate.freq, limited)) {
                            applyScanInterference(scanResult, candidate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only when no 5 GHz country list exists. In that case applyCountryFilter disables
     * unsupported frequencies instead of removing them, and this method re-enables either side's
     * current 5 GHz frequency so that removeUnavailable keeps it.
     */
    private void restoreCandidates(P2pNegoParams mine, P2pNegoParams peer) {
        // re-enable the 5 GHz frequencies currently used by either side
        int[] freqs = new int[]{mine.sfreq, peer.sfreq};
        for (int freq : freqs) {
            if (WifiChannelUtils.is5GhzChannel(freq)) {
                Candidate candidate = candiMap.get(freq);
                if (candidate != null && !candidate.enabled) {
                    candidate.enabled = true;
                }
            }
        }
    }

    /**
     * Restricts candidates to the channels p2pHelper reports. An empty 2.4 GHz list falls back to
     * 2412–2462 in 5 MHz steps. An empty 5 GHz list falls back to 5180–5240 and makes the method
     * return false; unsupported candidates are then only disabled, so restoreCandidates can revive
     * some of them. When a 5 GHz list exists it returns true and removes unsupported candidates at
     * once.
     */
    private boolean applyCountryFilter() {
        int[] supported2gChannels = p2pHelper.getSupportedChannels(0);
        int[] supported5gChannels = p2pHelper.getSupportedChannels(1);

        Set<Integer> supportedFreqSet = new HashSet<>();
        boolean ccode5gExist = true;

        if (supported2gChannels == null || supported2gChannels.length == 0) {
            for (int i = 2412; i <= 2462; i = (i + 5)) {
                supportedFreqSet.add(i);
            }
        } else {
            for (int freq : supported2gChannels) {
                supportedFreqSet.add(freq);
            }
        }

        if (supported5gChannels == null || supported5gChannels.length == 0) {
            ccode5gExist = false;
            supportedFreqSet.add(5180);
            supportedFreqSet.add(5200);
            supportedFreqSet.add(5220);
            supportedFreqSet.add(5240);
        } else {
            for (int freq : supported5gChannels) {
                supportedFreqSet.add(freq);
            }
        }

        final Set<Entry<Integer, Candidate>> candidates = candiMap.entrySet();
        for (final Iterator<Entry<Integer, Candidate>> iterator = candidates.iterator(); iterator
                .hasNext(); ) {
            final Entry<Integer, Candidate> entity = iterator.next();
            int freq = entity.getKey();
            if (!supportedFreqSet.contains(freq)) {
                if (ccode5gExist) {
                    iterator.remove();
                } else {
                    final Candidate candidate = entity.getValue();
                    candidate.enabled = false;
                }
            }
        }
        return ccode5gExist;
    }

    /**
     * Drops every band 1 (5 GHz) candidate.
     */
    private void removeFiveGhz() {
        final Set<Entry<Integer, Candidate>> candidates = candiMap.entrySet();
        for (final Iterator<Entry<Integer, Candidate>> iterator = candidates.iterator(); iterator
                .hasNext(); ) {
            final Entry<Integer, Candidate> entity = iterator.next();
            final Candidate candidate = entity.getValue();
            if (candidate.band == 1) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds the debug text for the chosen candidate and every remaining candidate, in map order.
     */
    private String dumpCandidates() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n mChannelPolicy = ").append(channelPolicy);
        sb.append("\n\nthe best candidate is ").append(bestCandidate);
        if (bestCandidate != null) {
            sb.append("\n\nthe best freq is ").append(bestCandidate.freq);
        }
        sb.append("\n------dump the candidates------:\n");
        int index = 0;
        for (Candidate candidate : candiMap.values()) {
            sb.append("[").append(index).append("] ").append(candidate).append("\n");
            index++;
        }
        return sb.toString();
    }

    /**
     * Resets every field of the shared localParam, then asks WifiP2pManager for connection and
     * group info; the loop below waits for both received flags. Meanwhile it records bands (bit 1
     * always, bit 2 with 5 GHz support), the station frequency once association is COMPLETED, a
     * fixed group owner intent of 8, PHY and DBS capacity, and the device name.
     */
    @Override
    public final P2pNegoParams getParams() {
        P2pNegoParams mine = localParam;
        mine.bands = 0;
        mine.channels5g = 0;
        mine.channels2g = 0;
        mine.dbs = 0;
        mine.mcc = 0;
        mine.phy = 0;
        mine.mbw2g = 0;
        mine.mbw5g = 0;
        mine.spa = 0;
        mine.sfreq = 0;
        mine.sclass = 0;
        mine.groupFreq = 0;
        mine.groupRole = 0;
        mine.groupSsid = null;
        mine.groupPass = null;
        mine.mac = null;
        mine.goIntent = 0;
        mine.st = 0;
        mine.freqList = null;

        WifiP2pController controller = p2pHelper;
        final long start = System.nanoTime();

        // Cleared under the lock so that results from an earlier call are not read as new ones.
        synchronized (controller.lock) {
            controller.connectionInfo = null;
            controller.group = null;
        }
        controller.connectionInfoReceived = false;
        controller.groupInfoReceived = false;
        WifiP2pManager.Channel channel = controller.getChannel();
        // Without a channel both flags are set at once, so the wait loop exits immediately with no
        // group data.
        if (channel == null) {
            // this means the wifiP2p is not ready
            controller.connectionInfoReceived = true;
            controller.groupInfoReceived = true;
            P2pNegoLogger.logDebug(WifiP2pController.TAG, "getP2pChannel fail");
        } else {
            controller.p2pManager.requestConnectionInfo(channel, new ConnectionInfoCallback(controller));
            controller.p2pManager.requestGroupInfo(channel, new GroupInfoCallback(controller));
        }

        boolean supports2g = true;
        boolean supports5g = controller.wifiManager.is5GHzBandSupported();
        if (supports2g) {
            mine.bands = (byte) (mine.bands | 1);
        }
        if (supports5g) {
            mine.bands = (byte) (mine.bands | 2);
        }

        WifiInfo wifiInfo = controller.wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            int wifiFreq = wifiInfo.getFrequency();
            if (wifiFreq > 0) {
                mine.sfreq = wifiFreq;
            }
        }
        mine.goIntent = 8;
        mine.phy = (byte) controller.getWifiPhyCapacity();
        mine.dbs = (byte) controller.getDbsCapacity();
        mine.mac = WifiP2pController.getDeviceName();

        // Waits up to five times for 200 ms each (about 1 s) until both flags are set. Object.wait
        // releases the lock while waiting, so other threads can update the fields. After the last
        // retry it gives up and returns without group fields. When a group is formed, groupRole
        // becomes 1 for group owner and 2 for client.
        int retryCount = 0;
        while (true) {
            synchronized (controller.lock) {
                if (controller.connectionInfoReceived && controller.groupInfoReceived) {
                    if (controller.connectionInfo != null && controller.connectionInfo.groupFormed) {
                        mine.groupRole = controller.connectionInfo.isGroupOwner
                                ? (byte) 1
                                : (byte) 2;
                        if (controller.group != null) {
                            mine.groupSsid = controller.group.getNetworkName();
                            mine.groupFreq = controller.group.getFrequency();
                            mine.groupPass = controller.group.getPassphrase();
                        } else {
                            P2pNegoLogger.logDebug(WifiP2pController.TAG, " mWifiP2pInfo.groupFormed is true, but WifiP2pGroup is null");
                        }
                    }
                } else if (retryCount < 5) {
                    retryCount++;
                    try {
                        controller.lock.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // keep try.
                    continue;
                } else {
                    P2pNegoLogger.logDebug(WifiP2pController.TAG, "wait for wifiP2pGroup info time out!! ");
                }
            }

            final long end = System.nanoTime();
            P2pNegoLogger.logInfo(WifiP2pController.TAG, "getP2pLocalNegoParameter end, escape " + (end - start) + "ns");
            return localParam;
        }
    }

    /**
     * Builds the confirm for a peer's parameters, treating a null peer as all defaults. It reads
     * localParam, so getParams should run first. goIntent 1 means this side becomes group owner
     * and 2 means the peer does; on equal intents this side wins.
     */
    @Override
    public final P2pNegoConfirm createResult(P2pNegoParams peer) {
        if (peer == null) {
            peer = new P2pNegoParams();
            P2pNegoLogger.logDebug(TAG, "getP2pNegoConfirm : peer is null, make it ass default");
        }

        P2pNegoConfirm result = null;
        P2pNegoParams mine;
        mine = localParam;
        result = confirmResult;
        result.seekerStatus = 0;
        result.providerStatus = 0;
        result.goIntent = 0;
        result.opFreq = 0;
        result.ssid = null;
        result.passphrase = null;
        if (peer.goIntent > mine.goIntent) {
            result.goIntent = 2;
        } else {
            result.goIntent = 1;
        }
        P2pNegoLogger
                .logError(TAG, "peer go intent " + peer.goIntent + ", my gointent " + mine.goIntent);

        buildCandidates(mine, peer);
        boolean remove5g = false;
        // 5 GHz candidates are kept only when supportsBand2g holds for both sides. In that case
        // the native bridge is asked to enable P2P 5 GHz, but only when p2pHelper's manager field
        // is non-null.
        if (mine.supportsBand2g() && peer.supportsBand2g()) {
            if (p2pHelper.oplusWifiManager == null) {
                P2pNegoLogger.logError(WifiP2pController.TAG, "isP2p5GSupported fail as mOplusWifiManager == null");
            } else {
                NativeWifiBridge.getInstance().enableP2p5G();
                P2pNegoLogger.logError(WifiP2pController.TAG, "isP2p5GSupported true");
            }
        } else {
            remove5g = true;
        }
        if (remove5g) {
            removeFiveGhz();
            logCandidates("after updateCadidateRemove5g");
        }

        // Order matters here: restoreCandidates must run after applyCountryFilter has disabled
        // entries and before removeUnavailable drops them.
        boolean countrySupported = applyCountryFilter();
        if (!countrySupported) {
            restoreCandidates(mine, peer);
            removeUnavailable();
        }
        logCandidates("after updateCandidateByCountryCode");
        filterByPeerSupport(peer);
        logCandidates("after updateCandidateByPeerSupportedParam");
        byte myFreqBand = 0;

        // Both sides must share a PHY mode for its width: 2 when both pass supportsPhyMode4, else
        // 1 when both pass supportsPhyMode2, else 0.
        if (mine.supportsPhyMode4() && peer.supportsPhyMode4()) {
            myFreqBand = 2;
        } else if (mine.supportsPhyMode2() && peer.supportsPhyMode2()) {
            myFreqBand = 1;
        }

        // Bonuses come before penalties. applyBandBonus must precede the scan and avoid-channel
        // checks, because it lowers maxBw and those checks use it to judge overlap.
        applyBandBonus(myFreqBand);
        // The side that becomes group owner gets the larger bonus on its current frequency.
        applyConnectedBonus(mine, result.goIntent == 1);
        applyConnectedBonus(peer, result.goIntent == 2);
        applyScanResults(mine, peer);
        applyLocalInterference();

        bestCandidate = pickBestCandidate(localParam, peer);
        // opFreq 0 means no candidate survived the filters.
        if (bestCandidate != null) {
            result.opFreq = bestCandidate.freq;
        } else {
            result.opFreq = 0;
        }

        // The peer's preferred list overrides the scored choice only when neither side uses any
        // station or group frequency. A result of 0 from pickPeerPreferredFreq is not a valid
        // channel, so the scored frequency is kept.
        if (mine.sfreq == 0 && mine.groupFreq == 0 && peer.sfreq == 0
                && peer.groupFreq == 0 && peer.freqList != null) {
            int peerPreferredFreq = pickPeerPreferredFreq(peer);
            if (WifiChannelUtils.isValidChannel(peerPreferredFreq)) {
                result.opFreq = peerPreferredFreq;
                P2pNegoLogger.logError(TAG, "choose preferred freq from peer's preferred list");
            }
        }

        {
            WifiP2pController controller = p2pHelper;
            // Status 4 marks a side that is a group client. A group-owner side gets 1 when it also
            // wins the owner role and fillAlongStun returns true, and 2 otherwise. After a
            // success, markIfMatches is called with the other side when that side is a client.
            byte mySideRole = mine.groupRole;
            if (mySideRole == 2) {
                result.seekerStatus = (byte) 4;
            }
            if (peer.groupRole == 2) {
                result.providerStatus = (byte) 4;
            }
            if (mySideRole == 1) {
                if (result.goIntent == 1) {
                    boolean buildMyResult = controller
                            .fillAlongStun(result, mine);
                    if (buildMyResult) {
                        result.seekerStatus = 1;
                        if (peer.groupRole == 2) {
                            WifiP2pController.markIfMatches(result, peer, false);
                        }
                    } else {
                        result.seekerStatus = 2;
                    }
                } else {
                    result.seekerStatus = 2;
                }
            }

            if (peer.groupRole == 1) {
                if (result.goIntent == 2) {
                    boolean buildPeerResult = controller
                            .fillAlongStun(result, peer);
                    if (buildPeerResult) {
                        result.providerStatus = (byte) 1;
                        if (mySideRole == 2) {
                            WifiP2pController.markIfMatches(result, mine, true);
                        }
                    } else {
                        result.providerStatus = (byte) 2;
                    }
                } else {
                    result.providerStatus = (byte) 2;
                }
            }
            if (Logger2.isDebug()) {
                P2pNegoLogger.logInfo(TAG, "seeker : " + localParam.toString());
                P2pNegoLogger.logInfo(TAG, "provider : " + peer.toString());
                P2pNegoLogger.logInfo(TAG, "confirm result: " + result.toString());
                P2pNegoLogger.logInfo(TAG, dumpCandidates());
            }
        }
        return result;
    }

    /**
     * Example: −50 dBm gives 6, −68 gives 1, and −70 or weaker gives 0. applyScanResults already
     * skips −70 dBm and below, so the 0 case does not arise there.
     */
    private static int rssiToPenalty(int rssi) {
        return rssi > -45 ? 10 : (rssi > -55 ? 6 : (rssi > -65 ? 3 : (rssi > -70 ? 1 : 0)));
    }

    /**
     * Scoring state for one frequency. score drives selection, extraScore counts only in
     * pickBestCandidate's same-band pass, and enabled false marks entries that removeUnavailable
     * will drop. The private category totals exist only for toString and change only while
     * Logger2.isDebug() is true.
     */
    final class Candidate {

        public int freq;

        public int score;

        public int extraScore;

        /**
         * Width class: 0 for 20 MHz, 1 for 40 MHz, 2 for 80 MHz, matching the mapping in
         * applyScanResults.
         */
        public byte maxBw;

        /**
         * 0 for 2.4 GHz and 1 for 5 GHz, as set in buildCandidates.
         */
        public byte band;

        public boolean enabled;

        private int fiveGScore = 0;

        private int overlayScore = 0;

        private int apNum = 0;

        private int bwScore = 0;

        private int sccScore = 0;

        private int sccBandScore = 0;

        private int coexLteScore = 0;

        private int coexBtScore = 0;

        private int sameChannelScore = 0;

        public Candidate(int freq, byte band, byte maxBw) {
            this.freq = freq;
            this.score = 0;
            this.extraScore = 0;
            this.maxBw = maxBw;
            this.band = band;
            this.enabled = true;
            if (band == 1) {
                score += 50;
                addToCategory(0, 50);
            }
        }

        /**
         * Adds delta to one debug bucket: 0 is the 5 GHz base, 1 AP overlap, 2 bandwidth, 3 and 4
         * the current-frequency bonus, 5 avoid channels, 6 Bluetooth, and 7 a same-channel AP
         * (also counted). Unknown categories are ignored. It never changes score.
         */
        public final void addToCategory(int category, int delta) {
            if (!Logger2.isDebug()) {
                return;
            }

            switch (category) {
                case 0:
                    fiveGScore += delta;
                    break;
                case 1:
                    overlayScore += delta;
                    break;
                case 2:
                    bwScore += delta;
                    break;
                case 3:
                    sccScore += delta;
                    break;
                case 4:
                    sccBandScore += delta;
                    break;
                case 5:
                    coexLteScore += delta;
                    break;
                case 6:
                    coexBtScore += delta;
                    break;
                case 7:
                    sameChannelScore += delta;
                    apNum++;
                    break;
            }
        }

        public final void recordScore(int category, int delta) {
            if (!Logger2.isDebug()) {
                return;
            }

            addToCategory(category, delta);
        }

        @Override
        public final String toString() {
            String header = "\ncandidate freq " + freq + ",score = " + score + ", maxBw= " + maxBw;
            String score5g = " 5g : " + fiveGScore;
            String scoreOverlay = " ; ap overlay : " + overlayScore;
            String scoreSameChannel = " ; ap same channel : " + sameChannelScore + ", ap num =" + apNum;
            String scoreBw = " ; bw : " + bwScore;
            String scoreScc = " ; scc : " + sccScore;
            String scoreBandScc = " ; scc only for same band: " + sccBandScore;
            String scoreLte = " ; coexlte : " + coexLteScore;
            String scoreBt = " ; coexBT :" + coexBtScore;
            return header + "\nscore log: \n " + score5g + scoreOverlay + scoreSameChannel
                    + scoreBw
                    + scoreScc + scoreBandScc + scoreLte + scoreBt;
        }
    }

    /**
     * Inclusive frequency interval in MHz.
     */
    final class FreqRange {

        public int low;

        public int high;

        public FreqRange(int low, int high) {
            this.low = low;
            this.high = high;
        }

        final boolean contains(int freq) {
            return freq >= low && freq <= high;
        }

        public FreqRange() {
            this.low = 0;
            this.high = 0;
        }
    }
}
