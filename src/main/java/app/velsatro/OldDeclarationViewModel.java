/*
 * Fetches past declarations from the web API through Retrofit and publishes them in three LiveData
 * fields. The field is chosen by which part of each response is filled: per-form declaration
 * lists, counts per form name, or declaration details. Each public loader resets currentOffset to
 * zero and sends the first request. The callback then requests the next page with an advanced
 * offset for as long as the server reports more items. Requests and callbacks share currentOffset
 * and the LiveData fields, which clear and the loaders may replace with new instances. Errors go
 * to the listener passed in, and local declarations are handled through FavoriteRepository
 * instead.
 */
package app.velsatro;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIControllerInterfaces;
import com.c2s.quickconnectapp.api.dto.VelsaTroEditedDataDto;
import com.c2s.quickconnectapp.api.olddeclaration.DeclarationCountByFormName;
import com.c2s.quickconnectapp.api.olddeclaration.DeclarationViewer;
import com.c2s.quickconnectapp.api.olddeclaration.SearchOldDeclarationResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.BaseApplication;
import app.repository.FavoriteRepository;
import app.AppStrings;

import items.ConnectionItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OldDeclarationViewModel extends AndroidViewModel
{
    public static String TABLE_NAME = "APP_TB_OLD_DCL";
    /**
     * All three LiveData fields are declared as LiveData but are only ever assigned
     * MutableLiveData instances, which the callback casts back in order to post values.
     */
    private LiveData<List<VelsaTroEditedDataDto>> formDataLiveData;
    private LiveData<HashMap<String, List<DeclarationViewer>>> declarationsByNameLiveData;
    private LiveData<List<DeclarationCountByFormName>> countsLiveData;
    private FavoriteRepository repository;
    private QuickConnectWebAPIController apiController;
    /**
     * Offset sent with the next request. Each loader resets it to zero, and the callback advances
     * it after a page that reports more items.
     */
    private int currentOffset;

    public OldDeclarationViewModel(@NonNull Application app)
    {
        super(app);
        formDataLiveData = new MutableLiveData<>();
        declarationsByNameLiveData = new MutableLiveData<>();
        countsLiveData = new MutableLiveData<>();
        currentOffset = 0;
        repository = new FavoriteRepository();
        apiController = QuickConnectWebAPIController.getInstance();
    }

    /**
     * Builds the call with the current offset. When the controller returns null, nothing is
     * enqueued and no callback from this class runs.
     */
    private void fetchOldDeclarations(final QuickConnectWebAPIControllerInterfaces.OnSearchOldDeclarationListener listener,
                                      final String formName, final String formId)
    {
        Call<SearchOldDeclarationResponse> call = apiController.getCallOldDeclaration(listener, formName, formId, currentOffset);
        if (call != null)
            call.enqueue(createOldDeclarationCallback(listener, formName));
    }

    /**
     * The listener is used only for errors; data reaches callers through the LiveData fields.
     */
    private Callback<SearchOldDeclarationResponse> createOldDeclarationCallback(final QuickConnectWebAPIControllerInterfaces.OnSearchOldDeclarationListener callerListener,
                                                                                final String formName)
    {
        return new Callback<SearchOldDeclarationResponse>()
        {
            // Captured when the callback is created, right after the call was built. It is
            // therefore the offset this request used, even if currentOffset changes before the
            // reply.
            private final int requestOffset = currentOffset;

            @Override
            public void onResponse(Call<SearchOldDeclarationResponse> call, Response<SearchOldDeclarationResponse> response)
            {
                int itemsRetrieved = 0;
                ErrorInformation error;
                if (response.isSuccessful())
                {
                    // Cleared on every successful HTTP reply, before the body is checked,
                    // including replies that are then reported as empty.
                    BaseApplication.putExtra(TABLE_NAME, null);
                    SearchOldDeclarationResponse oldDeclaration = response.body();
                    if (oldDeclaration != null)
                    {
                        if (oldDeclaration.declarationViewer != null)
                        {
                            // réponse à la recherche des déclarations d'un formulaire
                            itemsRetrieved = oldDeclaration.declarationViewer.size();
                            // Pages for the same form are appended to the list already in the map,
                            // e.g. 20 viewers and then 10 give 30. The map object is updated in
                            // place and posted again.
                            HashMap<String, List<DeclarationViewer>> liveData = declarationsByNameLiveData.getValue();
                            if (liveData == null)
                                liveData = new HashMap<>();
                            if (liveData.containsKey(formName))
                            {
                                List<DeclarationViewer> newData = liveData.get(formName);
                                newData.addAll(oldDeclaration.declarationViewer);
                                liveData.put(formName, newData);
                            }
                            else
                                liveData.put(formName, oldDeclaration.declarationViewer);

                            ((MutableLiveData<HashMap<String, List<DeclarationViewer>>>) declarationsByNameLiveData).postValue(liveData);
                        }
                        else if (oldDeclaration.declarationCountByFormName != null)
                        {
                            // réponse à la recherche du nombre de déclarations par formulaire
                            itemsRetrieved = oldDeclaration.declarationCountByFormName.size();
                            // Counts from later pages are appended to the existing list. The first
                            // page starts a new list, because the loader only fetches while the
                            // value is null.
                            List<DeclarationCountByFormName> liveData = countsLiveData.getValue();
                            if (liveData == null)
                                liveData = new ArrayList<>();
                            liveData.addAll(oldDeclaration.declarationCountByFormName);
                            ((MutableLiveData<List<DeclarationCountByFormName>>) countsLiveData).postValue(liveData);
                        }
                        else if (oldDeclaration.declaration != null || oldDeclaration.declarations != null)
                        {
                            // réponse à la recherche d'une déclaration
                            if (oldDeclaration.declarations != null)
                                ((MutableLiveData<List<VelsaTroEditedDataDto>>) formDataLiveData).postValue(oldDeclaration.declarations);
                            else
                            {
                                // A single declaration is wrapped in a one-item list, while a
                                // declarations list replaces the value. declarations wins when
                                // both are set, and neither branch adds to itemsRetrieved.
                                List<VelsaTroEditedDataDto> liveData = new ArrayList<>();
                                liveData.add(oldDeclaration.declaration);
                                ((MutableLiveData<List<VelsaTroEditedDataDto>>) formDataLiveData).postValue(liveData);
                            }
                        }
                        else
                        {
                            // A body with none of the expected parts is reported to the caller as
                            // an empty response.
                            error = new ErrorInformation(0, null, BaseApplication.getInstance().getString(AppStrings.empty_declaration_response));
                            callerListener.onError(error);
                        }
                    }
                    else
                    {
                        // A successful reply without a body gets the same empty-response error.
                        error = new ErrorInformation(0, null, BaseApplication.getInstance().getString(AppStrings.empty_declaration_response));
                        callerListener.onError(error);
                    }

                    // Paging: e.g. offset 0 with 50 items and more available sends the next
                    // request at offset 50, with the same form name and no form id.
                    if (oldDeclaration != null && oldDeclaration.isThereMoreItems)
                    {
                        currentOffset = requestOffset + itemsRetrieved;
                        fetchOldDeclarations(callerListener, formName, null);
                    }
                }
                else
                {
                    // HTTP errors carry the status code, and the message joins the code and the
                    // reason, e.g. 404 Not Found.
                    error = new ErrorInformation(response.code(), null, response.code() + " " + response.message());
                    callerListener.onError(error);
                }
            }

            @Override
            public void onFailure(Call<SearchOldDeclarationResponse> call, Throwable t)
            {
                // Transport failures use code 0 and the throwable's message.
                ErrorInformation error = new ErrorInformation(0, null, t.getMessage());
                callerListener.onError(error);
            }
        };
    }

    /**
     * contrôle si une déclaration est déjà dans la liste du livedata
     * @param viewerId : identifiant de la déclaration
     * @return true si la déclaration est deja dans le livedata
     */
    private boolean hasFormData(String viewerId)
    {
        // Scans the current form data list by id. Returns false when nothing has been loaded yet.
        if (formDataLiveData.getValue() != null)
        {
            for (VelsaTroEditedDataDto dto : formDataLiveData.getValue())
            {
                if (dto.id.equals(viewerId))
                    return true;
            }
        }
        return false;
    }

    /**
     * Nettoie le livedata
     */
    public void clear()
    {
        // New instances replace the old ones, so observers of the previous LiveData receive no
        // further values. currentOffset and the repository are left unchanged.
        formDataLiveData =  new MutableLiveData<>();
        declarationsByNameLiveData = new MutableLiveData<>();
        countsLiveData = new MutableLiveData<>();
    }

    /**
     * Supprime une déclaration locale
     * @param localDeclarationName nom de la déclaration locale
     */
    public void deleteDeclaration(String localDeclarationName)
    {
        // Hands the name to the repository's asynchronous delete; nothing is returned to confirm
        // it.
        repository.deleteAsync(localDeclarationName);
    }

    /**
     * Récupère la liste des déclarations locales
     * @return liste des déclaration locales
     */
    public LiveData<List<ConnectionItem>> getLocalDeclarations()
    {
        // Local declarations are filtered by the application key, not by any value held in this
        // view model.
        String name = BaseApplication.getAppKey();
        return repository.observeByName(name);
    }

    /**
     * Charge le nombre d'anciennes déclarations par formulaire
     * @param listener Callback appelé en cas d'erreur
     */
    public LiveData<List<DeclarationCountByFormName>> getDeclarationCounts(QuickConnectWebAPIControllerInterfaces.OnSearchOldDeclarationListener listener)
    {
        // A request is sent only while no counts have been posted. Until the first reply is
        // applied, each call replaces the LiveData and sends another request, and each reply posts
        // to whichever instance the field holds at that moment.
        if (countsLiveData.getValue() == null)
        {
            countsLiveData = new MutableLiveData<>();
            currentOffset = 0;
            fetchOldDeclarations(listener, null, null);

            return countsLiveData;
        }
        return countsLiveData;
    }

    /**
     * Récupère les anciennes déclarations d'un espace de formulaire
     * @param listener Callback appelé en cas d'erreur
     * @param formName Nom d'un espace de formulaire
     * @return Anciennes déclaration pour un espace de formulaire
     */
    public LiveData<HashMap<String, List<DeclarationViewer>>> getDeclarationsByForm(QuickConnectWebAPIControllerInterfaces.OnSearchOldDeclarationListener listener,
                                                                                    String formName)
    {
        boolean launchSearch = true;
        // A form already in the map is not requested again.
        if (declarationsByNameLiveData == null)
            declarationsByNameLiveData = new MutableLiveData<>();
        else
        {
            HashMap<String, List<DeclarationViewer>> declarations = declarationsByNameLiveData.getValue();
            if (declarations != null && declarations.containsKey(formName))
                // Déja dans le livedata
                launchSearch = false;
        }

        if (launchSearch)
        {
            // The shared offset is reset, so the first page for this form starts at zero.
            currentOffset = 0;
            fetchOldDeclarations(listener, formName, null);
            return declarationsByNameLiveData;
        }
        return declarationsByNameLiveData;
    }

    /**
     * Returns the map holder without sending a request, and creates an empty one if needed.
     */
    public LiveData<HashMap<String, List<DeclarationViewer>>> getDeclarationsByNameLiveData()
    {
        if (declarationsByNameLiveData == null)
            declarationsByNameLiveData = new MutableLiveData<>();
        return declarationsByNameLiveData;
    }

    public LiveData<List<VelsaTroEditedDataDto>> getFormData(QuickConnectWebAPIControllerInterfaces.OnSearchOldDeclarationListener listener,
                                                           String viewerId)
    {
        // A declaration already in the list is returned without a request. Otherwise the list is
        // replaced, and the viewer id is sent as the form id with no form name.
        if (!hasFormData(viewerId)){
            formDataLiveData = new MutableLiveData<>();
            currentOffset = 0;
            fetchOldDeclarations(listener, null, viewerId);
        }
        return formDataLiveData;
    }

}
