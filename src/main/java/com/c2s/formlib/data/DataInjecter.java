/*
 * Applies a Data built by DataBuilder to a Form by changing the form's field descriptors in place.
 * The changes are labels, injected values, attached FieldData, default values and choice lists.
 * Prebuilt FieldData is applied first, then simple injections, then choice lists, so a simple
 * injection's non-empty label overrides one set from FieldData. In synchronisation mode, fields
 * whose descriptors refuse duplication are skipped, container data is pruned recursively, and
 * attachment lists are re-checked against the files on the device.
 */
package com.c2s.formlib.data;

import android.net.Uri;
import android.text.TextUtils;

import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.AttachmentItemListFieldData;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.DataSourceFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseApplication;

import app.crashlog.CrashLogger;

import app.filepicker.FileInfo;
import app.filepicker.FilePickUtils;

public class DataInjecter {
    /**
     * Copies each choice's value and label into a model Choice; a null list, or one without
     * choices, gives null.
     */
    private static ChoiceList convertList(Data.ChoiceList list) {
        ChoiceList results = null;

        if ((list != null) && (list.choices != null)) {
            results = new ChoiceList();
            for (Data.Choice choice : list.choices) {
                Choice c = new Choice();
                c.setValue(choice.value);
                c.setLabel(choice.label);
                results.add(c);
            }
        }
        return results;
    }

    //can inject value for fields id
    public static void inject(Form form, Data data, boolean forSynchro) {
        if ((form != null) && (data != null)) {
            List<Data.InjectedFieldData> fieldDataList = data.fielddatainjects;
            if (fieldDataList != null) {
                for (Data.InjectedFieldData fieldDataInjector : fieldDataList) {
                    FieldData fieldData = fieldDataInjector.value;
                    if (fieldData != null) {
                        FieldDesc item = form.getById(fieldData.Id);
                        if (item != null) {
                            // During synchronisation, only fields whose descriptor allows
                            // duplicated data receive injections.
                            if ((!forSynchro) || (item.canDuplicateData()))
                                inject(item, fieldDataInjector, forSynchro);
                        }
                    }
                }
            }

            List<Data.Inject> injects = data.injects;
            if (injects != null) {
                for (Data.Inject injector : injects) {
                    FieldDesc item = form.getById(injector.id);
                    if (item != null) {
                        if ((!forSynchro) || (item.canDuplicateData()))
                            inject(item, injector);
                    }
                }
            }

            List<Data.InjectList> injectlists = data.injectlists;
            if (injectlists != null) {
                for (Data.InjectList injectList : injectlists) {
                    FieldDesc item = form.getById(injectList.id);
                    if (item != null) {
                        // Choice-list injections are applied whether or not forSynchro is set.
                        injectList(item, injectList);
                    }
                }
            }
        }
    }

    /**
     * An empty label is ignored, but an empty value string is still applied; only a null value is
     * skipped.
     */
    private static void inject(FieldDesc item, Data.Inject data) {
        if (!TextUtils.isEmpty(data.label)) {
            item.label = data.label;
        }
        if (data.value != null) {
            item.injectedValue = data.value;
        }
    }

    /**
     * Attaches the FieldData to the descriptor. For a non-repeatable container it then recurses,
     * so every matching child descriptor gets its own child FieldData. Example: data for group "g"
     * holding child "a" sets g.fieldDataInjected to the whole container and a.fieldDataInjected to
     * the child entry.
     */
    public static void inject(FieldDesc item, Data.InjectedFieldData fieldDataInjector, boolean forSynchro) {
        if (fieldDataInjector != null) {
            FieldData fieldData = fieldDataInjector.value;
            if (fieldData != null) {
                if (!TextUtils.isEmpty(fieldDataInjector.value.Label)) {
                    item.label = fieldDataInjector.value.Label;
                }
                //filter is use on synchronisation, to remove type data when they cannot be duplicated (or only once);
                if (forSynchro && (fieldDataInjector.value instanceof ContainerFieldData) && (item instanceof BaseContainerDesc))
                    recursivRemoveFieldDataToNotDuplicate((BaseContainerDesc) item, (ContainerFieldData) fieldDataInjector.value, (item.getFieldType() == ItemType.RepeatableGroup));

                if (forSynchro && (fieldDataInjector.value instanceof AttachmentItemListFieldData))
                    manageAttachments((AttachmentItemListFieldData) fieldDataInjector.value);

                item.fieldDataInjected = fieldDataInjector.value;
                // This overwrites the Id on the injected object itself, so the FieldData held in
                // Data is changed as well.
                item.fieldDataInjected.Id = item.id;
                // A repeatable group keeps its whole value on the group descriptor; its entries
                // are not pushed down to child descriptors.
                if (item.getFieldType() != ItemType.RepeatableGroup)
                    if ((fieldDataInjector.value instanceof ContainerFieldData) || (fieldDataInjector.value instanceof DataSourceFieldData)) {
                        // A DataSourceFieldData's value list is handled as child entries, just
                        // like a container's.
                        ArrayList<FieldData> dataItems = fieldDataInjector.value instanceof DataSourceFieldData ? ((DataSourceFieldData) fieldDataInjector.value).Value : ((ContainerFieldData) fieldDataInjector.value).Value;
                        if (item instanceof BaseContainerDesc) {
                            BaseContainerDesc items = (BaseContainerDesc) item;

                            if (dataItems != null)
                            for (FieldData childFieldData : dataItems) {
                                if (childFieldData != null) {
                                    FieldDesc childItem = items.getById(childFieldData.Id);
                                    if (childItem != null) {
                                        if ((!forSynchro) || (childItem.canDuplicateData())) {
                                            Data.InjectedFieldData childFieldDataInjector = new Data.InjectedFieldData();
                                            childFieldDataInjector.value = childFieldData;
                                            inject(childItem, childFieldDataInjector, forSynchro);
                                        }
                                    }
                                }
                            }
                        } else
                            CrashLogger.getInstance().logError("DataInjecter", "inject en erreur item devrait etre un BaseContainerDesc");
                    }
            }
        }
    }

    //Injection for Combo, CheckBoxList, RadioList
    private static void injectList(ComboDesc item, Data.InjectList data) {
        // Unlike the simple inject, any non-null label is applied here, including an empty one.
        if (data.label != null) {
            item.label = data.label;
        }
        if (data.value != null) {
            item.defaultValue = data.value;
        }
        // The choice list is always replaced, so an injection without a list leaves the field with
        // a null listChoice.
        item.listChoice = convertList(data.list);
    }

    private static void injectList(FieldDesc item, Data.InjectList data) {
        ItemType type = item.getFieldType();
        // Only Combo, CheckBoxList and RadioList take choice lists; injections for other types are
        // ignored.
        switch (type) {
            case Combo:
            case CheckBoxList:
            case RadioList:
                injectList((ComboDesc) item, data);
                break;
        }
    }

    public static void manageAttachments(AttachmentItemListFieldData fieldData) {
        if (fieldData != null) {
            // Rebuilds the attachment list, keeping only entries whose local URI resolves to file
            // info and whose duplicate(info) call returns true. A null or empty list is left
            // untouched.
            AttachmentItemDataList tempNewList = new AttachmentItemDataList();

            if ((fieldData.Value != null) && !fieldData.Value.isEmpty()) {
                for (AttachmentItemData filePicked : fieldData.Value) {
                    Uri uriFile = Uri.parse(filePicked.getLocalUriAsString());
                    FileInfo info = FilePickUtils.getFileInfo(BaseApplication.getInstance(), uriFile);
                    if ((info != null) && (filePicked.duplicate(info))) {
                        tempNewList.add(filePicked);
                    }
                }
                // The field's list is replaced by the filtered list rather than edited in place.
                fieldData.Value = tempNewList;
            }
        }
    }

    public static void manageAttachmentsInContainer(ContainerFieldData fieldData) {
        // Walks nested containers depth-first and filters every attachment list it finds.
        if (fieldData.Value == null) return;
        for (FieldData data : fieldData.Value) {
            if (data instanceof ContainerFieldData)
                manageAttachmentsInContainer((ContainerFieldData) data);
            else
                if (data instanceof AttachmentItemListFieldData)
                    manageAttachments((AttachmentItemListFieldData) data);
        }
    }

    /**
     * Removes child data whose descriptor refuses duplication and recurses into nested containers.
     * Containers themselves are never removed, and null entries or ids with no descriptor are
     * kept. With forGroupIteration set, nested containers are handled with the flag off. Otherwise
     * the flag is passed as true only for nested repeatable groups.
     */
    private static void recursivRemoveFieldDataToNotDuplicate(BaseContainerDesc items, ContainerFieldData fieldData, boolean forGroupIteration) {
        if (fieldData.Value == null) return;
        if (forGroupIteration) {
            // Iterates from the end, so remove(i) never shifts an entry that has not been visited
            // yet.
            for (int i = fieldData.Value.size() - 1; i >= 0; i--) {
                FieldData childFieldData = fieldData.Value.get(i);
                if (childFieldData != null) {
                    FieldDesc childItem = items.getById(childFieldData.Id);
                    if (childItem != null) {
                        if (childFieldData instanceof ContainerFieldData) {
                            recursivRemoveFieldDataToNotDuplicate((BaseContainerDesc) childItem, (ContainerFieldData) childFieldData, false);
                        } else if (!childItem.canDuplicateData())
                            fieldData.Value.remove(i);
                    }
                }
            }
        } else {
            for (int i = fieldData.Value.size() - 1; i >= 0; i--) {
                FieldData childFieldData = fieldData.Value.get(i);
                if (childFieldData != null) {
                    FieldDesc childItem = items.getById(childFieldData.Id);
                    if (childItem != null) {
                        if (childFieldData instanceof ContainerFieldData) {
                            recursivRemoveFieldDataToNotDuplicate((BaseContainerDesc) childItem, (ContainerFieldData) childFieldData, childItem.getFieldType() == ItemType.RepeatableGroup);
                        } else if (!childItem.canDuplicateData())
                            fieldData.Value.remove(i);
                    }
                }
            }
        }
    }
}
