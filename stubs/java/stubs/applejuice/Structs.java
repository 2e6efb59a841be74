/*
 * Stand-in for the SDK's native library libAppleJuice (not in the repo): Pack and UnPack of the
 * protocol structs of com.welvaRen.network.protocol. One serializer writes every public field in
 * the order the struct declares it (stubs/README.md): int 4 bytes, long 8, String and byte[] a
 * 2-byte length and the bytes, long[] a 2-byte count and the longs, an array of structs a 2-byte
 * count and each struct, a struct its fields. UnPack fills the fields back and gives 0, or -1
 * for bytes that do not hold the struct.
 */
package stubs.applejuice;

import com.welvaRen.network.protocol.TCrsSvcReqLoginArea;
import com.welvaRen.network.protocol.TCrsSvcResLoginArea;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventReq;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventRes;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteReq;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteRes;
import com.welvaRen.network.protocol.TIgamePlusGetBalanceReq;
import com.welvaRen.network.protocol.TIgamePlusGetBalanceRes;
import com.welvaRen.network.protocol.TIgamePlusGetRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetRankRes;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusReq;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusRes;
import com.welvaRen.network.protocol.TIgamePlusPreWithdrawReq;
import com.welvaRen.network.protocol.TIgamePlusPreWithdrawRes;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterReq;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterRes;
import com.welvaRen.network.protocol.TIgamePlusSetRankReq;
import com.welvaRen.network.protocol.TIgamePlusSetRankRes;
import com.welvaRen.network.protocol.TIgamePlusUploadPicReq;
import com.welvaRen.network.protocol.TIgamePlusUploadPicRes;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmReq;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmRes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

public class Structs {
	public static byte[] pack(Object struct) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			write(new DataOutputStream(bytes), struct.getClass(), struct);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int unpack(Object struct, byte[] buffer) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
			for (Field field : fields(struct.getClass())) {
				field.set(struct, read(in, field.getType()));
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	private static Iterable<Field> fields(Class<?> type) {
		java.util.List<Field> fields = new java.util.ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}

	private static void write(DataOutputStream out, Class<?> type, Object value) throws IOException {
		if (type == int.class) {
			out.writeInt((Integer) value);
		} else if (type == long.class) {
			out.writeLong((Long) value);
		} else if (type == String.class) {
			writeBytes(out, value == null ? new byte[0] : ((String) value).getBytes(StandardCharsets.UTF_8));
		} else if (type == byte[].class) {
			writeBytes(out, value == null ? new byte[0] : (byte[]) value);
		} else if (type.isArray()) {
			int count = value == null ? 0 : Array.getLength(value);
			out.writeShort(count);
			for (int i = 0; i < count; i++) {
				write(out, type.getComponentType(), Array.get(value, i));
			}
		} else {
			for (Field field : fields(type)) {
				try {
					write(out, field.getType(), value == null ? defaultOf(field.getType()) : field.get(value));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static Object defaultOf(Class<?> type) {
		return type == int.class ? Integer.valueOf(0) : type == long.class ? Long.valueOf(0) : null;
	}

	private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		out.writeShort(bytes.length);
		out.write(bytes);
	}

	private static Object read(DataInputStream in, Class<?> type) throws Exception {
		if (type == int.class) {
			return in.readInt();
		} else if (type == long.class) {
			return in.readLong();
		} else if (type == String.class || type == byte[].class) {
			byte[] bytes = new byte[in.readUnsignedShort()];
			in.readFully(bytes);
			return type == byte[].class ? bytes : new String(bytes, StandardCharsets.UTF_8);
		} else if (type.isArray()) {
			int count = in.readUnsignedShort();
			Object array = Array.newInstance(type.getComponentType(), count);
			for (int i = 0; i < count; i++) {
				Array.set(array, i, read(in, type.getComponentType()));
			}
			return array;
		}
		Object struct = type.getDeclaredConstructor().newInstance();
		for (Field field : fields(type)) {
			field.set(struct, read(in, field.getType()));
		}
		return struct;
	}

	/**
	 * The native Pack and UnPack of a struct, served by the serializer above. Robolectric takes
	 * only the methods a shadow declares itself, so each struct's shadow declares both.
	 */
	public abstract static class ShadowStruct {
		@RealObject
		Object real;
	}

	@Implements(TCrsSvcReqLoginArea.class)
	public static class ShadowTCrsSvcReqLoginArea extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TCrsSvcResLoginArea.class)
	public static class ShadowTCrsSvcResLoginArea extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusAddHonorEventReq.class)
	public static class ShadowTIgamePlusAddHonorEventReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusAddHonorEventRes.class)
	public static class ShadowTIgamePlusAddHonorEventRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusAddTwitterAtteReq.class)
	public static class ShadowTIgamePlusAddTwitterAtteReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusAddTwitterAtteRes.class)
	public static class ShadowTIgamePlusAddTwitterAtteRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusGetBalanceReq.class)
	public static class ShadowTIgamePlusGetBalanceReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusGetBalanceRes.class)
	public static class ShadowTIgamePlusGetBalanceRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusGetRankReq.class)
	public static class ShadowTIgamePlusGetRankReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusGetRankRes.class)
	public static class ShadowTIgamePlusGetRankRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusGetTwitterStatusReq.class)
	public static class ShadowTIgamePlusGetTwitterStatusReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusGetTwitterStatusRes.class)
	public static class ShadowTIgamePlusGetTwitterStatusRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusPreWithdrawReq.class)
	public static class ShadowTIgamePlusPreWithdrawReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusPreWithdrawRes.class)
	public static class ShadowTIgamePlusPreWithdrawRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusSendTwitterReq.class)
	public static class ShadowTIgamePlusSendTwitterReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusSendTwitterRes.class)
	public static class ShadowTIgamePlusSendTwitterRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusSetRankReq.class)
	public static class ShadowTIgamePlusSetRankReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusSetRankRes.class)
	public static class ShadowTIgamePlusSetRankRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusUploadPicReq.class)
	public static class ShadowTIgamePlusUploadPicReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusUploadPicRes.class)
	public static class ShadowTIgamePlusUploadPicRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusWithdrawComfirmReq.class)
	public static class ShadowTIgamePlusWithdrawComfirmReq extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
	@Implements(TIgamePlusWithdrawComfirmRes.class)
	public static class ShadowTIgamePlusWithdrawComfirmRes extends ShadowStruct {
		@Implementation
		protected byte[] Pack() {
			return pack(real);
		}

		@Implementation
		protected int UnPack(byte[] buffer) {
			return unpack(real, buffer);
		}
	}
}
