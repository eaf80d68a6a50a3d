/*
 * Declares the HTTP endpoints of the ESL configuration server as a Retrofit service interface.
 * Each method only builds a Call, and no request is sent until the caller runs execute() or
 * enqueue() on it. Paths are relative to the base URL of the Retrofit instance that creates the
 * implementation, and bodies and replies pass through that instance's converters.
 * RemoteDeviceCapabilityReader in this package makes the device-capability calls synchronously.
 */
package se.tortevio.api;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.basesupport.pojo.file.FileWrapper;
import se.tortevio.basesupport.pojo.general.GlobalParameter;
import se.tortevio.basesupport.pojo.general.SystemVersion;
import se.tortevio.basesupport.pojo.general.VersionEntry;
import se.tortevio.basesupport.pojo.globalenum.ESLSubset;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.factories.ESLConfig;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.print.PrintBatch;

public interface EslConfigAPI {

    @GET("eslConfig")
    public Call<ESLConfig> getEslConfig() throws IOException;

    /**
     * Sends one product as a PATCH to eslConfig, while the overload below posts a whole list to
     * the separate updateProducts path.
     */
    @PATCH("eslConfig")
    public Call<Void> updateEslConfig(@Body ESLProduct eslProduct);

    @POST("updateProducts")
    public Call<Void> updateEslConfig(@Body List<ESLProduct> eslProduct);

    /**
     * Removal is a PUT on the same eslConfig path as the GET, PATCH and POST here, so only the
     * HTTP method differs between these four calls.
     */
    @PUT("eslConfig")
    public Call<Void> removeEslProduct(@Body ESLProduct eslProduct);

    @POST("eslConfig")
    public Call<Void> storeEslConfig(@Body ESLConfig eslConfig);

    @GET("configVersion")
    public Call<Long> getConfigVersion();

    /**
     * Both values go out as query parameters, e.g. first 0 and count 50 request
     * items?first=0&count=50.
     */
    @GET("items")
    public Call<List<Item>> getItems(@Query("first") int first, @Query("count") int count);

    @GET("items/{itemId}")
    public Call<Item> getItem(@Path("itemId") String itemId);

    @GET("itemProperties")
    public Call<List<ItemProperty>> getItemProperties();

    /**
     * Enum and object query values such as subset, modelId, barcode and type are turned into text
     * by the Retrofit string converter, which by default uses their toString().
     */
    @GET("esls")
    public Call<List<ValidESLBarcode>> getESLs(@Query("subset") ESLSubset subset);

    @POST("forceUpdate")
    public Call<Void> forceUpdate(@Body Set<Integer> segmentTypes);

    @GET("isModelInUse")
    public Call<Boolean> isEslModelInUse(@Query("modelId") ConfigId modelId);

    /**
     * List form of the check above, posted as a body; the reply maps a String key to whether that
     * model is in use.
     */
    @POST("isModelslInUse")
    public Call<Map<String, Boolean>> isEslModelInUse(@Body List<ESLModel> eslModels);

    @POST("printStickers")
    public Call<Void> printStickers(@Body PrintBatch printInfo, @Query("saveStickers") boolean saveStickers);

    @GET("serverVersion")
    public Call<SystemVersion> getServerVersion();

    @GET("serverJarVersions")
    public Call<List<VersionEntry>> getServerJarVersions();

    @POST("files")
    public Call<Boolean> uploadFile(@Body FileContentWrapper fileContent);

    @GET("files")
    public Call<List<FileWrapper>> getFiles(@Query("type") FileType type);

    @POST("getFileContent")
    public Call<FileContentWrapper> getFileContent(@Body FileWrapper file);

    @POST("validateFile")
    public Call<Boolean> validateFile(@Body FileWrapper file);

    @HTTP(method = "DELETE", path = "files", hasBody = true)
    public Call<Void> deleteFile(@Body FileWrapper file);

    @GET("globalParameters")
    public Call<List<GlobalParameter>> getGlobalParameters();

    @GET("systemParameters")
    public Call<Map<SystemParameters, Object>> getSystemParameters();

    /**
     * The int fills the typeId path segment, e.g. id 12 requests deviceCapabilities/12.
     */
    @GET("deviceCapabilities/{typeId}")
    public Call<DeviceCapabilities> getDeviceCapabilities(@Path("typeId") int id);

    @GET("deviceCapabilitiesValidation")
    public Call<Boolean> isDeviceTypeSupported(@Query("barcode") ESLBarcode barcode);

    @GET("deviceCapabilities")
    public Call<Collection<DeviceCapabilities>> getAllDeviceCapabilities();

    @GET("deviceCapabilitiesForClientConfiguration")
    public Call<Collection<DeviceCapabilities>> getAllDeviceCapabilitiesForClientConfiguration();

    /**
     * User and token travel as URL query parameters, and the reply body carries the yes or no
     * answer.
     */
    @GET("isAuthorized")
    public Call<Boolean> isAuthorized(@Query("user") String user, @Query("token") String token);
}
