/*
 * Stand-in for the platform server (port 8002 in the config). A connection logs in with the uin
 * and sig of a sign-in, which the sign-in server stand-in must know as live (else the answer is
 * "expired"); then each request is answered to its request id by the handler of its command,
 * for the player who logged in: balance (every player starts unpaid at 0; only setBalance, a
 * test's own call, gives money), pre-withdraw (a bill for at most the balance) and its confirm,
 * scores kept per game and rank id, honors (the ids the server knows succeed), the blog status
 * (open once openBlog was called), listens, the picture upload in chunks until its whole size
 * has arrived, and the post of an uploaded picture. Wire format: stubs/README.md.
 */
package stubs.servers;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.protocol.TCrsSvcResponseHead;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventReq;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventRes;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteReq;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteRes;
import com.welvaRen.network.protocol.TIgamePlusGetBalanceRes;
import com.welvaRen.network.protocol.TIgamePlusGetRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetRankRes;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusRes;
import com.welvaRen.network.protocol.TIgamePlusPreWithdrawReq;
import com.welvaRen.network.protocol.TIgamePlusPreWithdrawRes;
import com.welvaRen.network.protocol.TIgamePlusRankValue;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterReq;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterRes;
import com.welvaRen.network.protocol.TIgamePlusSetRankReq;
import com.welvaRen.network.protocol.TIgamePlusSetRankRes;
import com.welvaRen.network.protocol.TIgamePlusUploadPicReq;
import com.welvaRen.network.protocol.TIgamePlusUploadPicRes;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmReq;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmRes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.applejuice.Structs;
import stubs.applejuice.Wire;

public class PlatformServer extends TcpServer {
	/** An answer: the result, and the body when it is 0. */
	public static class Answer {
		final int ret;
		final byte[] body;

		public Answer(int ret, byte[] body) {
			this.ret = ret;
			this.body = body;
		}
	}

	/** The withdraw commands, as AJWithdrawRequest sends them. */
	public static final int GET_BALANCE = 1500;
	public static final int PRE_WITHDRAW = 1502;
	public static final int WITHDRAW_CONFIRM = 1504;
	/** A result of 1: the request could not be done (too little money, unknown bill). */
	public static final int REFUSED = 1;

	private final AuthServer auth;
	private final Set<Long> knownHonors;
	private final Map<Long, Long> balances = new ConcurrentHashMap<Long, Long>();
	private final Map<String, long[]> bills = new ConcurrentHashMap<String, long[]>();
	private final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();
	private final Set<Long> openBlogs = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
	public final Map<Long, List<Long>> listens = new ConcurrentHashMap<Long, List<Long>>();
	private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<String, ByteArrayOutputStream>();
	private final Map<String, Integer> uploadSizes = new ConcurrentHashMap<String, Integer>();
	/** Each chunk's size as it arrived. */
	public final List<Integer> chunks = Collections.synchronizedList(new ArrayList<Integer>());
	/** The posts: text, then the picture. */
	public final List<Object[]> posts = Collections.synchronizedList(new ArrayList<Object[]>());
	private int lastBill = 0;

	public PlatformServer(int port, AuthServer auth, Set<Long> knownHonors) throws IOException {
		super(port);
		this.auth = auth;
		this.knownHonors = knownHonors;
	}

	public void setBalance(long uin, long balance) {
		balances.put(uin, balance);
	}

	public long balanceOf(long uin) {
		return balances.containsKey(uin) ? balances.get(uin) : 0;
	}

	public void openBlog(long uin) {
		openBlogs.add(uin);
	}

	@Override
	protected void serve(DataInputStream in, OutputStream out) throws IOException {
		long uin = 0;
		while (true) {
			Wire.In message = new Wire.In(Wire.read(in));
			int kind = message.i16();
			if (kind == AJTconndService.TPDU_CMD_SYN) {
				long loginUin = message.i64();
				boolean live = auth.isLiveSig(loginUin, message.bytes());
				uin = live ? loginUin : 0;
				out.write(new Wire.Out().i16(kind).i32(live ? 0 : AJErrorNo.AJ_ERROR_TICKET_EXPIRED).message());
			} else if (kind == AJTconndService.TPDU_CMD_NONE) {
				int command = message.i32();
				message.i64();
				int requestId = message.i32();
				byte[] request = message.bytes();
				Answer answer = uin == 0 ? new Answer(AJErrorNo.AJ_ERROR_NOT_LOGGED_IN, null)
						: handle(command, uin, request);
				out.write(new Wire.Out().i16(kind).i32(command).i32(requestId).i32(answer.ret).bytes(answer.body)
						.message());
			}
			out.flush();
		}
	}

	private static TCrsSvcResponseHead head(int ret) {
		TCrsSvcResponseHead head = new TCrsSvcResponseHead();
		head.iRet = ret;
		head.szErrMsg = "";
		return head;
	}

	private static Answer ok(Object res) {
		return new Answer(0, Structs.pack(res));
	}

	private static <T> T request(Class<T> type, byte[] bytes) {
		try {
			T struct = type.getDeclaredConstructor().newInstance();
			if (Structs.unpack(struct, bytes) != 0) {
				throw new IllegalArgumentException("not a " + type.getSimpleName());
			}
			return struct;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers one request of the logged-in player uin. */
	protected synchronized Answer handle(int command, long uin, byte[] bytes) throws IOException {
		switch (command) {
		case GET_BALANCE: {
			TIgamePlusGetBalanceRes res = new TIgamePlusGetBalanceRes();
			res.stResult = head(0);
			res.dwBalance = balanceOf(uin);
			res.szMsgErr = "";
			return ok(res);
		}
		case PRE_WITHDRAW: {
			TIgamePlusPreWithdrawReq req = request(TIgamePlusPreWithdrawReq.class, bytes);
			if (req.dwAmt <= 0 || req.dwAmt > balanceOf(uin)) {
				return new Answer(REFUSED, null);
			}
			TIgamePlusPreWithdrawRes res = new TIgamePlusPreWithdrawRes();
			res.stResult = head(0);
			res.dwAmt = req.dwAmt;
			res.szMsgErr = "";
			res.szBillNo = "B" + (++lastBill);
			bills.put(res.szBillNo, new long[] {uin, req.dwAmt});
			return ok(res);
		}
		case WITHDRAW_CONFIRM: {
			TIgamePlusWithdrawComfirmReq req = request(TIgamePlusWithdrawComfirmReq.class, bytes);
			long[] bill = bills.get(req.szBillNo == null ? "" : req.szBillNo);
			if (bill == null || bill[0] != uin || bill[1] != req.dwAmt || bill[1] > balanceOf(uin)) {
				return new Answer(REFUSED, null);
			}
			bills.remove(req.szBillNo);
			balances.put(uin, balanceOf(uin) - bill[1]);
			TIgamePlusWithdrawComfirmRes res = new TIgamePlusWithdrawComfirmRes();
			res.stResult = head(0);
			res.szBillNo = req.szBillNo;
			return ok(res);
		}
		case AJCmdIDs.IGAMEPLUS_SET_RANK_REQ: {
			TIgamePlusSetRankReq req = request(TIgamePlusSetRankReq.class, bytes);
			scores.put(uin + "/" + req.dwGameId + "/" + req.dwRankId, (long) req.iValue);
			TIgamePlusSetRankRes res = new TIgamePlusSetRankRes();
			res.stResult = head(0);
			return ok(res);
		}
		case AJCmdIDs.IGAMEPLUS_GET_RANK_REQ: {
			TIgamePlusGetRankReq req = request(TIgamePlusGetRankReq.class, bytes);
			Map<Long, Long> ranks = new TreeMap<Long, Long>();
			String prefix = uin + "/" + req.dwGameId + "/";
			for (Map.Entry<String, Long> score : scores.entrySet()) {
				if (score.getKey().startsWith(prefix)) {
					ranks.put(Long.parseLong(score.getKey().substring(prefix.length())), score.getValue());
				}
			}
			TIgamePlusGetRankRes res = new TIgamePlusGetRankRes();
			res.stResult = head(0);
			res.iRankNum = ranks.size();
			res.astRankValueArray = new TIgamePlusRankValue[ranks.size()];
			int i = 0;
			for (Map.Entry<Long, Long> rank : ranks.entrySet()) {
				res.astRankValueArray[i] = new TIgamePlusRankValue();
				res.astRankValueArray[i].dwRankId = rank.getKey();
				res.astRankValueArray[i++].iValue = rank.getValue().intValue();
			}
			return ok(res);
		}
		case AJCmdIDs.IGAMEPLUS_ADD_HONOR_EVENT_REQ: {
			TIgamePlusAddHonorEventReq req = request(TIgamePlusAddHonorEventReq.class, bytes);
			List<Long> succeeded = new ArrayList<Long>();
			List<Long> failed = new ArrayList<Long>();
			for (long id : req.EventIdArray) {
				(knownHonors.contains(id) ? succeeded : failed).add(id);
			}
			TIgamePlusAddHonorEventRes res = new TIgamePlusAddHonorEventRes();
			res.stResult = head(0);
			res.iSucNum = succeeded.size();
			res.SucEventIdArray = toArray(succeeded);
			res.iFailNum = failed.size();
			res.FailEventIdArray = toArray(failed);
			return ok(res);
		}
		case AJCmdIDs.IGAMEPLUS_GET_TWITTER_STATUS_REQ: {
			TIgamePlusGetTwitterStatusRes res = new TIgamePlusGetTwitterStatusRes();
			res.stResult = head(0);
			res.iStatus = openBlogs.contains(uin) ? 1 : 0;
			return ok(res);
		}
		case AJCmdIDs.IGAMEPLUS_ADD_TWITTER_ATTE_REQ: {
			TIgamePlusAddTwitterAtteReq req = request(TIgamePlusAddTwitterAtteReq.class, bytes);
			List<Long> listened = new ArrayList<Long>();
			for (int i = 0; i < req.iUinNum; i++) {
				listened.add(req.dwUinArray[i]);
			}
			listens.put(uin, listened);
			TIgamePlusAddTwitterAtteRes res = new TIgamePlusAddTwitterAtteRes();
			res.stResult = head(openBlogs.contains(uin) ? 0 : REFUSED);
			return ok(res);
		}
		case AJCmdIDs.IGAMEPLUS_UPLOAD_PIC_REQ: {
			TIgamePlusUploadPicReq req = request(TIgamePlusUploadPicReq.class, bytes);
			String id = req.szTsfuuid == null || req.szTsfuuid.length() == 0 ? UUID.randomUUID().toString() : req.szTsfuuid;
			if (!uploads.containsKey(id)) {
				uploads.put(id, new ByteArrayOutputStream());
				uploadSizes.put(id, req.dwFileSize);
			}
			chunks.add(req.dwBufLen);
			uploads.get(id).write(req.szBuffer, 0, req.dwBufLen);
			TIgamePlusUploadPicRes res = new TIgamePlusUploadPicRes();
			res.stResult = head(0);
			res.szTsfuuid = id;
			res.iUploadflag = uploads.get(id).size() >= uploadSizes.get(id) ? 1 : 0;
			return ok(res);
		}
		case AJCmdIDs.IGAMEPLUS_SEND_TWITTER_REQ: {
			TIgamePlusSendTwitterReq req = request(TIgamePlusSendTwitterReq.class, bytes);
			ByteArrayOutputStream picture = uploads.get(req.szTsfuuid == null ? "" : req.szTsfuuid);
			boolean whole = picture != null && picture.size() >= uploadSizes.get(req.szTsfuuid);
			if (whole) {
				posts.add(new Object[] {req.szContent, picture.toByteArray()});
			}
			TIgamePlusSendTwitterRes res = new TIgamePlusSendTwitterRes();
			res.stResult = head(whole ? 0 : REFUSED);
			return ok(res);
		}
		default:
			return new Answer(AJErrorNo.AJ_ERROR_UNKNOWN_COMMAND, null);
		}
	}

	private static long[] toArray(List<Long> values) {
		long[] array = new long[values.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = values.get(i);
		}
		return array;
	}
}
