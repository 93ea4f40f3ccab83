package com.velsara.tclive.chat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.red5.client.net.rtmp.RTMPClient;
import org.red5.client.net.rtmp.codec.RTMPClientProtocolDecoder;
import org.red5.client.net.rtmp.codec.RTMPClientProtocolEncoder;
import org.red5.io.amf.AMF;
import org.red5.io.object.Deserializer;
import org.red5.io.object.Serializer;
import org.red5.io.utils.ObjectMap;
import org.red5.server.api.IConnection.Encoding;
import org.red5.server.api.Red5;
import org.red5.server.api.service.IPendingServiceCall;
import org.red5.server.net.ICommand;
import org.red5.server.net.rtmp.Channel;
import org.red5.server.net.rtmp.RTMPConnection;
import org.red5.server.net.rtmp.RTMPMinaConnection;
import org.red5.server.net.rtmp.codec.RTMPMinaProtocolDecoder;
import org.red5.server.net.rtmp.codec.RTMPMinaProtocolEncoder;
import org.red5.server.net.rtmp.event.IRTMPEvent;
import org.red5.server.net.rtmp.message.Constants;
import org.red5.server.net.rtmp.message.Header;
import org.red5.server.service.Call;

/**
 * An RTMP client that talks AMF3 as a Flash client does: red5-client 1.3.37 can't read the
 * server's AMF3 calls, and the server can't read its AMF3 replies, so its codec is mended here.
 * What the server sends to onRed5EventListener is collected.
 */
public class FlashClient extends RTMPClient {
	/**
	 * The status code of an accepted connect; a refusal gives its reason instead.
	 */
	public static final String SUCCESS = "NetConnection.Connect.Success";
	/**
	 * Filled by the server's callback thread and drained by the test thread.
	 */
	private final BlockingQueue<Map<String, Object>> events = new LinkedBlockingQueue<>();
	/**
	 * Completed by onCommand with the connect answer, whether success or refusal.
	 */
	private final CompletableFuture<Object> connected = new CompletableFuture<>();
	/** the web back end that the client names in its appParams */
	public String proxyUrl = Red5Host.PROXY_URL;

	public FlashClient() {
		// Makes this object the target of the server's onRed5EventListener calls.
		setServiceProvider(this);
	}

	/**
	 * Alternating key/value pairs; keys must be Strings, an odd count throws, and a repeated key
	 * keeps its last value.
	 */
	public static ObjectMap<String, Object> map(Object... keyValues) {
		ObjectMap<String, Object> map = new ObjectMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** a bean's or a map's property, as the client got it */
	public static Object prop(Object bean, String name) throws Exception {
		// Maps are read by key and other objects through their getters.
		return bean instanceof Map ? ((Map<?, ?>) bean).get(name) : PropertyUtils.getProperty(bean, name);
	}

	/** an array the client got */
	public static List<?> list(Object value) {
		return (List<?>) value;
	}

	/** one property of each element of an array */
	public static List<Object> values(Object list, String name) throws Exception {
		List<Object> values = new ArrayList<>();
		for (Object bean : list(list)) values.add(prop(bean, name));
		return values;
	}

	/** enters room_<roomID> and returns the status code, or the reason of a refusal */
	public String enter(String roomID, Map<String, Object> user, Map<String, Object> room, String domain) throws Exception {
		Map<String, Object> params = makeDefaultConnectionParams("127.0.0.1", Red5Host.RTMP_PORT, "tclive/room_" + roomID);
		// Asks for AMF3, as a Flash client does.
		params.put("objectEncoding", 3);
		// The server gets three arguments: user, room, and domain with proxyUrl.
		connect("127.0.0.1", Red5Host.RTMP_PORT, params, null, new Object[] {user, room, map("domain", domain, "proxyUrl", proxyUrl)});
		// Throws TimeoutException if no answer comes within 10 s.
		Map<?, ?> status = (Map<?, ?>) connected.get(10, TimeUnit.SECONDS);
		// A missing reason becomes the text "null".
		return SUCCESS.equals(status.get("code")) ? SUCCESS : String.valueOf(status.get("application"));
	}

	/** calls the server's onAs3EventListener and waits for its answer */
	public Object send(String red5Type, Object... keyValues) throws Exception {
		ObjectMap<String, Object> msg = map(keyValues);
		// Put last, so it overrides a red5Type among the pairs.
		msg.put("red5Type", red5Type);
		return call("onAs3EventListener", msg);
	}

	public Object call(String method, Object... args) throws Exception {
		CompletableFuture<Object> result = new CompletableFuture<>();
		invoke(method, args, call -> result.complete(call.getResult()));
		// Throws TimeoutException after 10 s without an answer.
		return result.get(10, TimeUnit.SECONDS);
	}

	/** the server's callback */
	public void onRed5EventListener(Map<String, Object> msg) {
		events.add(msg);
	}

	/** the next message of that red5Type, skipping others; null after the wait */
	public Map<String, Object> next(String red5Type, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls with the time left before the deadline; messages of other types are dropped, not
		// kept for later.
		for (Map<String, Object> msg; (msg = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (red5Type.equals(msg.get("red5Type"))) return msg;
		}
		return null;
	}

	public Map<String, Object> next(String red5Type) throws InterruptedException {
		// Throws rather than returning null, so the test fails naming the type it missed.
		Map<String, Object> msg = next(red5Type, 5000);
		if (msg == null) throw new AssertionError("no " + red5Type);
		return msg;
	}

	public void clear() {
		events.clear();
	}

	/** the answer to connect (transaction 1), which a refusal's closing would hide from the callback */
	@Override
	protected void onCommand(RTMPConnection conn, Channel channel, Header source, ICommand command) {
		Object[] args = command.getCall().getArguments();
		// Transaction 1 is connect, and its answer is _result or _error.
		if (command.getTransactionId() == 1 && command.getCall().getServiceMethodName().startsWith("_") && args.length > 0) {
			connected.complete(args[0]);
		}
		// The command still goes to the base class.
		super.onCommand(conn, channel, source, command);
	}

	@Override
	public void connectionOpened(RTMPConnection conn) {
		try {
			// The codec factory sits in the private field "factory" of the filter named
			// protocolFilter; any failure here aborts the connection.
			ProtocolCodecFilter filter = (ProtocolCodecFilter) ((RTMPMinaConnection) conn).getIoSession().getFilterChain().get("protocolFilter");
			Field field = ProtocolCodecFilter.class.getDeclaredField("factory");
			field.setAccessible(true);
			ProtocolCodecFactory factory = (ProtocolCodecFactory) field.get(filter);
			((RTMPMinaProtocolDecoder) factory.getDecoder(null)).setDecoder(new Decoder());
			((RTMPMinaProtocolEncoder) factory.getEncoder(null)).setEncoder(new Encoder());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The codec is swapped before the base class continues, so the first messages already pass
		// through it.
		super.connectionOpened(conn);
	}

	/** reads the server's calls as a flex message does, switching to AMF3 at each 0x11 marker */
	static class Decoder extends RTMPClientProtocolDecoder {
		@Override
		public IRTMPEvent decodeMessage(RTMPConnection conn, Header header, IoBuffer in) {
			if (header.getDataType() == Constants.TYPE_INVOKE) {
				// Marked so that the probing reads below can be undone by reset.
				in.mark();
				org.red5.io.amf.Input input = new org.red5.io.amf.Input(in);
				String action = Deserializer.deserialize(input, String.class);
				// For an answer, the transaction id and the command object are skipped to inspect
				// the marker of the value.
				boolean result = "_result".equals(action) || "_error".equals(action);
				if (result) {
					Deserializer.deserialize(input, Number.class);
					Deserializer.deserialize(input, Object.class);
				}
				// Any other invoke is always read as AMF3.
				boolean amf3 = !result || (in.hasRemaining() && in.get(in.position()) == AMF.TYPE_AMF3_OBJECT);
				in.reset();
				if (amf3) {
					// One byte more for the leading 0 byte put in front, the flex message form
					// that decodeFlexMessage reads.
					IoBuffer flex = IoBuffer.allocate(in.remaining() + 1);
					flex.put((byte) 0).put(in).flip();
					IRTMPEvent message = decodeFlexMessage(flex);
					// The decoded event keeps the header of the frame it came in.
					message.setHeader(header);
					return message;
				}
			}
			return super.decodeMessage(conn, header, in);
		}
	}

	/** writes replies to the server's calls wholly in AMF3 */
	static class Encoder extends RTMPClientProtocolEncoder {
		@Override
		protected void encodeCommand(IoBuffer out, ICommand command) {
			// The client's own pending calls and non-AMF3 connections keep the stock encoding.
			if (command.getCall().getStatus() == Call.STATUS_PENDING || Red5.getConnectionLocal().getEncoding() != Encoding.AMF3) {
				super.encodeCommand(out, command);
				return;
			}
			org.red5.io.amf3.Output output = new org.red5.io.amf3.Output(out);
			// Order: action, transaction id, connection params, result.
			Serializer.serialize(output, command.getCall().isSuccess() ? "_result" : "_error");
			Serializer.serialize(output, command.getTransactionId());
			Serializer.serialize(output, command.getConnectionParams());
			Serializer.serialize(output, ((IPendingServiceCall) command.getCall()).getResult());
		}
	}
}
