/*
 * Stand-in for the SDK's sign-in server (port 8001 in the config). It holds the account table it
 * is given, checks the password's MD5 (wrong ones are refused), issues a TGTGT, a GTKey and a sig
 * that the platform server checks (the sig lives sigLifetimeMillis), signs in again with saved
 * tickets or the TGTGT, and for a marked account first asks for a verification code, drawn in a
 * PNG that the file server serves. Built with redirectTo, it only sends every request on to
 * another port, as a front server does; alsoListenOn serves the same accounts and tickets on
 * another port, as a server moved to a new address. lastDevice is the device GUID of the last
 * request answered. Wire format: stubs/README.md.
 */
package stubs.servers;

import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.AJMconnService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubs.applejuice.ShadowAJAuthPackInterface;
import stubs.applejuice.Wire;

public class AuthServer extends TcpServer {
	static class Account {
		long uin;
		String email;
		byte[] passwordMd5;
		boolean needsCode;
		byte[] tgtgt;
		byte[] gtKey;
		byte[] sig;
		long sigIssued;
		String code;
	}

	private final Map<Long, Account> accounts = new ConcurrentHashMap<Long, Account>();
	private final SecureRandom random = new SecureRandom();
	private final FileServer images;
	private final long sigLifetimeMillis;
	private final int redirectPort;
	/** The device GUID of the last request answered. */
	public volatile String lastDevice;

	public AuthServer(int port, FileServer images, long sigLifetimeMillis) throws IOException {
		super(port);
		this.images = images;
		this.sigLifetimeMillis = sigLifetimeMillis;
		this.redirectPort = 0;
	}

	private AuthServer(int port, int redirectPort) throws IOException {
		super(port);
		this.images = null;
		this.sigLifetimeMillis = 0;
		this.redirectPort = redirectPort;
	}

	public static AuthServer redirectTo(int port, int redirectPort) throws IOException {
		return new AuthServer(port, redirectPort);
	}

	public AuthServer addAccount(long uin, String email, String password, boolean needsCode) throws Exception {
		Account account = new Account();
		account.uin = uin;
		account.email = email;
		account.passwordMd5 = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		account.needsCode = needsCode;
		accounts.put(uin, account);
		return this;
	}

	public TcpServer alsoListenOn(int port) throws IOException {
		return new TcpServer(port) {
			@Override
			protected void serve(DataInputStream in, OutputStream out) throws IOException {
				AuthServer.this.serve(in, out);
			}
		};
	}

	/** The code the last verification image of uin shows. */
	public String codeShownTo(long uin) {
		return accounts.get(uin).code;
	}

	/** Whether sig is the live sig of uin; the platform server asks. */
	public boolean isLiveSig(long uin, byte[] sig) {
		Account account = accounts.get(uin);
		return account != null && Arrays.equals(account.sig, sig)
				&& System.currentTimeMillis() - account.sigIssued < sigLifetimeMillis;
	}

	@Override
	protected void serve(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			Wire.In request = new Wire.In(Wire.read(in));
			byte[] reply = redirectPort != 0
					? new Wire.Out().i32(AJMconnService.MCONN_RES_REDIRECT).i32(0x7f000001).i16(redirectPort).message()
					: answer(request.i16(), request.i64(), request.bytes());
			if (redirectPort == 0) {
				for (int ids = request.i16(); ids > 0; ids--) {
					request.i64();
				}
				lastDevice = request.str();
			}
			out.write(reply);
			out.flush();
		}
	}

	private byte[] answer(int command, long uin, byte[] secret) throws IOException {
		Account account = accounts.get(uin);
		if (command == ShadowAJAuthPackInterface.AUTH_EMAIL) {
			String email = new String(secret, 1, secret[0], "UTF-8");
			secret = Arrays.copyOfRange(secret, 1 + secret[0], secret.length);
			account = null;
			for (Account a : accounts.values()) {
				if (email.equals(a.email)) {
					account = a;
				}
			}
		}
		if (account == null) {
			return error(AJErrorNo.AJ_ERROR_WRONG_PASSWORD);
		}
		switch (command) {
		case ShadowAJAuthPackInterface.AUTH_ACCOUNT:
		case ShadowAJAuthPackInterface.AUTH_EMAIL:
			if (!Arrays.equals(account.passwordMd5, secret)) {
				return error(AJErrorNo.AJ_ERROR_WRONG_PASSWORD);
			}
			return account.needsCode ? askForCode(account) : success(account);
		case ShadowAJAuthPackInterface.AUTH_SAVED:
		case ShadowAJAuthPackInterface.AUTH_TGT:
			return account.tgtgt != null && Arrays.equals(account.tgtgt, secret) ? success(account)
					: error(AJErrorNo.AJ_ERROR_TICKET_INVALID);
		case ShadowAJAuthPackInterface.AUTH_VERIFY:
			if (account.code != null && account.code.equalsIgnoreCase(new String(secret, "UTF-8"))) {
				account.code = null;
				return success(account);
			}
			return askForCode(account);
		default:
			return error(AJErrorNo.AJ_ERROR_UNKNOWN_COMMAND);
		}
	}

	private static byte[] error(int code) throws IOException {
		return new Wire.Out().i32(code).message();
	}

	private byte[] success(Account account) throws IOException {
		account.tgtgt = randomBytes(16);
		account.gtKey = randomBytes(16);
		account.sig = randomBytes(32);
		account.sigIssued = System.currentTimeMillis();
		return new Wire.Out().i32(AJMconnService.MCONN_RES_SUCCESS).i64(account.uin).bytes(account.tgtgt)
				.bytes(account.gtKey).bytes(account.sig).message();
	}

	/** A new code each time, drawn into the image at /verify/<uin>.png of the file server. */
	private byte[] askForCode(Account account) throws IOException {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append((char) ('A' + random.nextInt(26)));
		}
		account.code = code.toString();
		BufferedImage image = new BufferedImage(130, 53, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 130, 53);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		g.drawString(account.code, 12, 40);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String path = "/verify/" + account.uin + ".png";
		images.files.put(path, png.toByteArray());
		return new Wire.Out().i32(AJMconnService.MCONN_RES_VERIFYCODE).i64(account.uin)
				.str("http://downloads.example" + path).message();
	}

	private byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}
}
