package se.tortevio.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lombok.Data;
import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.basesupport.pojo.file.FileWrapper;
import se.tortevio.basesupport.pojo.general.GlobalParameter;
import se.tortevio.basesupport.pojo.general.SystemVersion;
import se.tortevio.basesupport.pojo.general.VersionEntry;
import se.tortevio.basesupport.pojo.globalenum.ESLSubset;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.factories.ESLConfig;
import se.tortevio.serialization.CustomObjectMapper;

/**
 * Stand-in for the configuration server, which is not part of this library: an HTTP server on a
 * loopback port that answers the endpoints of {@link EslConfigAPI} from memory. The configuration,
 * files and print batches are what the client stores; items, ESLs, device capabilities,
 * parameters and versions come from the JSON data file it is started with. It has no sign-in
 * service, so isAuthorized is always false.
 */
public class ConfigServerStandIn implements AutoCloseable {

	/** The content of the data file. */
	@Data
	public static class ServerData {
		private List<Item> items = new ArrayList<>();
		private List<ItemProperty> itemProperties = new ArrayList<>();
		private Map<ESLSubset, List<ValidESLBarcode>> esls = new HashMap<>();
		/** ESL barcode to its ESL type id. */
		private Map<String, Integer> eslTypes = new HashMap<>();
		private List<DeviceCapabilities> deviceCapabilities = new ArrayList<>();
		/** ESL type ids offered to the configuration client. */
		private Set<Integer> clientConfigurationTypes = Set.of();
		/** Ids of the models that labels use. */
		private Set<Integer> modelsInUse = Set.of();
		private List<GlobalParameter> globalParameters = new ArrayList<>();
		private Map<SystemParameters, Object> systemParameters = new HashMap<>();
		private SystemVersion serverVersion;
		private List<VersionEntry> serverJarVersions = new ArrayList<>();
	}

	private final CustomObjectMapper mapper = new CustomObjectMapper();
	private final ServerData data;
	private final HttpServer server;
	private String storedConfig = mapper.writeValueAsString(new ESLConfig());
	private long configVersion;
	private final Map<String, FileContentWrapper> files = new LinkedHashMap<>();
	private final List<Set<Integer>> forcedUpdates = new ArrayList<>();
	private final List<String> printedBatches = new ArrayList<>();

	/** Starts the server on the given loopback port (0 picks a free one). */
	public ConfigServerStandIn(Path dataFile, int port) throws IOException {
		data = mapper.readValue(dataFile.toFile(), ServerData.class);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				respond(exchange, 500, e.toString());
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** The base URL for Retrofit, ending with a slash. */
	public String getBaseUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public List<Set<Integer>> getForcedUpdates() {
		return forcedUpdates;
	}

	public List<String> getPrintedBatches() {
		return printedBatches;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		switch (method + " " + path.replaceAll("/.*", "/*")) {
		case "GET eslConfig":
			json(exchange, mapper.readValue(storedConfig, ESLConfig.class));
			break;
		case "POST eslConfig":
			storedConfig = mapper.writeValueAsString(mapper.readValue(body, ESLConfig.class));
			configVersion++;
			json(exchange, null);
			break;
		case "PATCH eslConfig":
			changeProducts(List.of(mapper.readValue(body, ESLProduct.class)), false);
			json(exchange, null);
			break;
		case "POST updateProducts":
			changeProducts(mapper.readValue(body, new TypeReference<List<ESLProduct>>() { }), false);
			json(exchange, null);
			break;
		case "PUT eslConfig":
			changeProducts(List.of(mapper.readValue(body, ESLProduct.class)), true);
			json(exchange, null);
			break;
		case "GET configVersion":
			json(exchange, configVersion);
			break;
		case "GET items": {
			int first = Integer.parseInt(query.get("first"));
			int count = Integer.parseInt(query.get("count"));
			List<Item> items = data.getItems();
			json(exchange, items.subList(Math.min(first, items.size()), Math.min(first + count, items.size())));
			break;
		}
		case "GET items/*": {
			String id = path.substring("items/".length());
			Item item = data.getItems().stream().filter(i -> id.equals(i.getItemId().getItemId())).findFirst()
					.orElse(null);
			if (item == null) {
				respond(exchange, 404, "No item " + id);
			} else {
				json(exchange, item);
			}
			break;
		}
		case "GET itemProperties":
			json(exchange, data.getItemProperties());
			break;
		case "GET esls":
			json(exchange, data.getEsls().getOrDefault(ESLSubset.valueOf(query.get("subset")), List.of()));
			break;
		case "POST forceUpdate":
			forcedUpdates.add(mapper.readValue(body, new TypeReference<Set<Integer>>() { }));
			json(exchange, null);
			break;
		case "GET isModelInUse":
			json(exchange, data.getModelsInUse().contains(Integer.parseInt(query.get("modelId"))));
			break;
		case "POST isModelslInUse": {
			List<ESLModel> models = mapper.readValue(body, new TypeReference<List<ESLModel>>() { });
			json(exchange, models.stream().collect(Collectors.toMap(m -> m.getId().toString(),
					m -> data.getModelsInUse().contains(m.getId().getId()))));
			break;
		}
		case "POST printStickers":
			if (Boolean.parseBoolean(query.get("saveStickers"))) {
				printedBatches.add(new String(body, StandardCharsets.UTF_8));
			}
			json(exchange, null);
			break;
		case "GET serverVersion":
			json(exchange, data.getServerVersion());
			break;
		case "GET serverJarVersions":
			json(exchange, data.getServerJarVersions());
			break;
		case "POST files": {
			FileContentWrapper content = mapper.readValue(body, FileContentWrapper.class);
			files.put(content.getFile().getName(), content);
			json(exchange, true);
			break;
		}
		case "GET files": {
			FileType type = FileType.valueOf(query.get("type"));
			json(exchange, files.values().stream().map(FileContentWrapper::getFile).filter(f -> f.getType() == type)
					.collect(Collectors.toList()));
			break;
		}
		case "POST getFileContent": {
			FileContentWrapper content = files.get(mapper.readValue(body, FileWrapper.class).getName());
			if (content == null) {
				respond(exchange, 404, "No such file");
			} else {
				json(exchange, content);
			}
			break;
		}
		case "POST validateFile":
			json(exchange, isImage(files.get(mapper.readValue(body, FileWrapper.class).getName())));
			break;
		case "DELETE files":
			files.remove(mapper.readValue(body, FileWrapper.class).getName());
			json(exchange, null);
			break;
		case "GET globalParameters":
			json(exchange, data.getGlobalParameters());
			break;
		case "GET systemParameters":
			json(exchange, data.getSystemParameters());
			break;
		case "GET deviceCapabilities/*": {
			DeviceCapabilities caps = capabilities(Integer.parseInt(path.substring("deviceCapabilities/".length())));
			if (caps == null) {
				respond(exchange, 404, "Unknown type");
			} else {
				json(exchange, caps);
			}
			break;
		}
		case "GET deviceCapabilitiesValidation": {
			Integer typeId = data.getEslTypes().get(query.get("barcode"));
			json(exchange, typeId != null && capabilities(typeId) != null);
			break;
		}
		case "GET deviceCapabilities":
			json(exchange, data.getDeviceCapabilities());
			break;
		case "GET deviceCapabilitiesForClientConfiguration":
			json(exchange, data.getDeviceCapabilities().stream()
					.filter(c -> data.getClientConfigurationTypes().contains(c.getEslTypeId()))
					.collect(Collectors.toList()));
			break;
		case "GET isAuthorized":
			json(exchange, false);
			break;
		default:
			respond(exchange, 404, "No endpoint " + method + " " + path);
		}
	}

	/** Replaces (or with remove, drops) the stored products with the ids of the given ones. */
	private void changeProducts(Collection<ESLProduct> products, boolean remove) throws IOException {
		ESLConfig config = mapper.readValue(storedConfig, ESLConfig.class);
		for (ESLProduct product : products) {
			if (remove) {
				config.getCiToESLProduct().remove(product.getId());
			} else {
				config.getCiToESLProduct().put(product.getId(), product);
			}
		}
		storedConfig = mapper.writeValueAsString(config);
		configVersion++;
	}

	private DeviceCapabilities capabilities(int typeId) {
		return data.getDeviceCapabilities().stream().filter(c -> c.getEslTypeId() == typeId).findFirst().orElse(null);
	}

	private static boolean isImage(FileContentWrapper content) throws IOException {
		return content != null && content.getData() != null
				&& ImageIO.read(new ByteArrayInputStream(content.getData())) != null;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private void json(HttpExchange exchange, Object value) throws IOException {
		if (value == null) {
			exchange.sendResponseHeaders(204, -1);
			return;
		}
		byte[] bytes = mapper.writeValueAsBytes(value);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void respond(HttpExchange exchange, int status, String message) throws IOException {
		byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
