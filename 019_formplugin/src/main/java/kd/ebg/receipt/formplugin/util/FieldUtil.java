/*
 * Builds form layout metadata for dynamic forms: FieldAp layout entries, each paired with a bound
 * data field, and an upload button. The six-argument createDynamicFieldBase is the shared core for
 * text, integer and attachment fields; the create methods call it and then adjust the typed field.
 * The four-argument variant binds no field, and createComboField attaches its own. The setter
 * helpers change an existing FieldAp afterwards, and the getName, getDesc, getSourceNames and
 * getDefaultValue helpers choose between multi-language bridges and plain-string fallbacks.
 */
package kd.ebg.receipt.formplugin.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.util.CollectionUtils;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class FieldUtil {

    public static FieldAp createField(String name, String key) {
        // Gives an editable, optional text field without a tip.
        return createDynamicFieldBase(name, key, false, false, FieldType.TEXT, "");
    }

    /**
     * Only TEXT, INTEGER and UPLOAD are mapped to a field class here. The read-only lock names
     * every form state, so a read-only field can't be edited in any of them.
     */
    public static FieldAp createDynamicFieldBase(String name, String key, boolean mustInput, boolean readOnly, FieldType fieldType, String desc) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        fieldAp.setName(new LocaleString(name));
        //设置背景色
        fieldAp.setBackColor("#FFFFFF");
        fieldAp.setFireUpdEvt(true);
        if (fieldType == FieldType.TEXT) {
            TextField field = new TextField();
            fieldAp.setField(field);
        } else if (fieldType == FieldType.INTEGER) {
            IntegerField field = new IntegerField();
            fieldAp.setField(field);
            //设置显示位数
            fieldAp.setMask("#");
            field.setZeroShow(true);
        } else if (fieldType == FieldType.UPLOAD) {
            AttachmentField field = new AttachmentField();
            fieldAp.setField(field);
        }

        if (readOnly) {
            fieldAp.setLock("new,edit,view,submit,audit");
        }

        //设置描述
        if (StringUtils.isNotEmpty(desc)) {
            Tips tips = new Tips();
            tips.setType("text");
            tips.setTitle(new LocaleString(ResManager.loadKDString("说明", "FieldUtil_0", "ebg-receipt-formplugin")));
            tips.setContent(new LocaleString(desc));
            tips.setLink(false);
            fieldAp.setCtlTips(tips);
        }

        //设置数据实体
        fieldAp.getField().setId(key);
        fieldAp.getField().setKey(key);
        fieldAp.getField().setMustInput(mustInput);

        return fieldAp;
    }

    public static void setFieldApReadOnly(FieldAp fieldAp, boolean readOnly) {

        // Passing false does nothing; it does not remove a lock that is already there.
        if (readOnly) {
            fieldAp.setLock("new,edit,view,submit,audit");
        }
    }

    public static void setIntegerFieldApDataScope(FieldAp fieldAp, Integer minValue, Integer maxValue) {
        // The field must be an IntegerField or the cast throws. A null bound is replaced: (null,
        // 10) gives "[0,10]" and (5, null) gives "[5,2147483646]".
        IntegerField integerField = (IntegerField)fieldAp.getField();
        int min = minValue == null ? 0 : minValue;
        int max = maxValue == null ? Integer.MAX_VALUE - 1 : maxValue;
        integerField.setDataScope("[" + min + "," + max + "]");

    }

    public static void setFieldApMustInput(FieldAp fieldAp, boolean mustInput) {

        fieldAp.getField().setMustInput(mustInput);
    }

    public static void setIsPassword(FieldAp fieldAp) {

        // Fields other than TextField are left unchanged.
        if (fieldAp.getField() instanceof TextField) {
            TextField field = (TextField)fieldAp.getField();
            field.setPassword(true);
        }
    }

    public static void setFieldApTips(FieldAp fieldAp, String desc) {

        //设置描述
        if (StringUtils.isNotEmpty(desc)) {
            Tips tips = new Tips();
            tips.setType("text");
            tips.setTitle(new LocaleString(ResManager.loadKDString("说明", "FieldUtil_0", "ebg-receipt-formplugin")));
            tips.setContent(new LocaleString(desc));
            tips.setLink(false);
            fieldAp.setCtlTips(tips);
        }
    }


    public static void setFieldApMaxLength(TextField textField, Integer maxLength) {

        // A null length becomes 255 and a length of exactly 50 is raised to 255; any other length
        // is kept, so 100 stays 100.
        if (maxLength != null) {
            textField.setMaxLength(maxLength);
        }

        if (maxLength == null) {
            textField.setMaxLength(255);
        }

        if (maxLength != null && maxLength == 50) {
            textField.setMaxLength(255);
        }
    }

    /**
     * Sets up the layout entry only; no field is bound and mustInput is not set, so the caller
     * must attach a field, as createComboField does.
     */
    public static FieldAp createDynamicFieldBase(String name, String key, boolean readOnly, String desc) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        fieldAp.setName(new LocaleString(name));
        //设置背景色
        fieldAp.setBackColor("#FFFFFF");
        fieldAp.setFireUpdEvt(true);

        if (readOnly) {
            fieldAp.setLock("new,edit,view,submit,audit");
        }

        //设置描述
        if (StringUtils.isNotEmpty(desc)) {
            Tips tips = new Tips();
            tips.setType("text");
            tips.setTitle(new LocaleString(ResManager.loadKDString("说明", "FieldUtil_0", "ebg-receipt-formplugin")));
            tips.setContent(new LocaleString(desc));
            tips.setLink(false);
            fieldAp.setCtlTips(tips);
        }


        return fieldAp;
    }

    //create附件field，maxAtmCount:numeric
    public static FieldAp createAttachmentField(String name, String key, int maxAtmCount, String extendName, String tableName) {
        FieldAp fieldAp = createDynamicFieldBase(name, key, false, false, FieldType.UPLOAD, "");
        AttachmentField field = (AttachmentField)fieldAp.getField();
        field.setMaxAtmCount(maxAtmCount);
        // Extension name and table name are set only when StringUtil.isNotNil accepts them;
        // otherwise the AttachmentField keeps its defaults.
        if (StringUtil.isNotNil(extendName)) {
            field.setExtendName(extendName);
        }
        if (StringUtil.isNotNil(tableName)) {
            field.setTableName(tableName);
        }
        return fieldAp;
    }

    public static FieldAp createTextField(String name, String key, boolean readOnly, boolean mustInput, String desc, boolean isPassword) {
        FieldAp fieldAp = createDynamicFieldBase(name, key, mustInput, readOnly, FieldType.TEXT, desc);
        TextField field = (TextField)fieldAp.getField();
        field.setPassword(isPassword);
        // Password fields are marked as not encrypted; the flag is left alone for ordinary text
        // fields.
        if (isPassword == true) {
            field.setEncrypt(false);
        }
        return fieldAp;
    }

    /**
     * Builds the layout directly rather than through createDynamicFieldBase, because that method
     * has no text-area type. A null maxLength leaves the TextAreaField at its own default length.
     */
    public static FieldAp createTextareaField(String name, String key, boolean mustInput, boolean readOnly, Integer maxLength, String desc) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        fieldAp.setName(new LocaleString(name));
        //设置背景色
        fieldAp.setBackColor("#FFFFFF");
        fieldAp.setFireUpdEvt(true);
        TextAreaField textAreaField = new TextAreaField();
        fieldAp.setField(textAreaField);

        if (readOnly) {
            fieldAp.setLock("new,edit,view,submit,audit");
        }

        //设置描述
        if (StringUtils.isNotEmpty(desc)) {
            Tips tips = new Tips();
            tips.setType("text");
            tips.setTitle(new LocaleString(ResManager.loadKDString("说明", "FieldUtil_0", "ebg-receipt-formplugin")));
            tips.setContent(new LocaleString(desc));
            tips.setLink(false);
            fieldAp.setCtlTips(tips);
        }
        if (maxLength != null) {
            textAreaField.setMaxLength(maxLength);
        }
        //设置数据实体
        fieldAp.getField().setId(key);
        fieldAp.getField().setKey(key);
        fieldAp.getField().setMustInput(mustInput);

        return fieldAp;
    }

    public static FieldAp createIntegerField(String name, String key) {

        return createIntegerField(name, key, false, false, null, "#");
    }

    public static FieldAp createIntegerField(String name, String key, boolean mustInput, boolean readOnly, BigDecimal defValue, String mask) {
        FieldAp fieldAp = createDynamicFieldBase(name, key, mustInput, readOnly, FieldType.INTEGER, "");
        IntegerField field = (IntegerField)fieldAp.getField();
        if (defValue != null) {
            field.setDefValue(defValue);
        }
        // The given mask replaces the "#" set by createDynamicFieldBase, and the default value is
        // set only when non-null.
        fieldAp.setMask(mask);
        return fieldAp;
    }

    /**
     * produce bos Combo Field
     */
    public static FieldAp createComboField(String name, String key, boolean readOnly, boolean mustInput, String desc, List<String> comboKey, List<String> comboValue) {

        // The lists are paired by index: comboKey gives the stored value and comboValue the
        // caption, so comboValue needs at least as many entries as comboKey. With keys ["1","2"]
        // and values ["Yes","No"], the items become seq 0 "1"/"Yes" and seq 1 "2"/"No".
        FieldAp fieldAp = createDynamicFieldBase(name, key, readOnly, desc);
        ComboField field = new ComboField();
        field.setId(key);
        field.setKey(key);
        field.setMustInput(mustInput);
        fieldAp.setField(field);

        List<ComboItem> items = new ArrayList<>(16);
        for (int i = 0; i < comboKey.size(); i++) {
            ComboItem comboItem = new ComboItem();
            comboItem.setSeq(i);
            comboItem.setCaption(new LocaleString(comboValue.get(i)));
            comboItem.setValue(comboKey.get(i));
            items.add(comboItem);
        }
        field.setItems(items);

        return fieldAp;
    }


    public static ButtonAp createButtonAp(String key) {
        ButtonAp buttonAp = new ButtonAp();
        // The key is the field key prefixed with "btn_". The button runs the "upload" operation
        // and is visible only in the new and edit states.
        buttonAp.setKey("btn_" + key);
        buttonAp.setName(new LocaleString(ResManager.loadKDString("点击上传", "FieldUtil_1", "ebg-receipt-formplugin")));
        buttonAp.setWidth(new LocaleString("100px"));
        buttonAp.setFollowTheme(true);
        buttonAp.setOperationKey("upload");

        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        // A negative left margin shifts the button 20px to the left and adds 20px of space on its
        // right.
        margin.setLeft("-20px");

        style.setMargin(margin);
        buttonAp.setStyle(style);
        buttonAp.setVisible("new,edit");
        return buttonAp;
    }


    public static String getDesc(List<MultiLangEnumBridge> mlDesc, String desc) {

        // Falls back to the plain desc when CollectionUtils reports the list empty.
        if (CollectionUtils.isEmpty(mlDesc)) {
            return desc;
        }

        StringBuilder builder = new StringBuilder();
        int size = mlDesc.size();
        for (int i = 0; i < size; i++) {
            MultiLangEnumBridge ml = mlDesc.get(i);
            builder.append(ml.loadKDString());

            // Entries are joined with newlines and no trailing newline: two entries "a" and "b"
            // give "a\nb".
            if (i != size - 1) {
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    public static List<String> getSourceNames(List<MultiLangEnumBridge> mlSourceNames, List<String> sourceNames) {

        // Like getDesc, returns the plain list unchanged when there are no multi-language entries,
        // and otherwise loads each entry in order.
        if (CollectionUtils.isEmpty(mlSourceNames)) {
            return sourceNames;
        }

        List<String> result = new ArrayList<>(16);
        for (MultiLangEnumBridge ml : mlSourceNames) {
            result.add(ml.loadKDString());
        }

        return result;
    }

    public static List<String> getDefaultValue(List<MultiLangEnumBridge> mlDefaultValues, List<String> defaultValues) {

        if (CollectionUtils.isEmpty(mlDefaultValues)) {
            return defaultValues;
        }

        List<String> result = new ArrayList<>(16);
        for (MultiLangEnumBridge ml : mlDefaultValues) {
            result.add(ml.loadKDString());
        }

        return result;
    }

    public static String getName(MultiLangEnumBridge mlName, String name) {

        // A null bridge falls back to the plain string; otherwise the localized text from the
        // bridge replaces it entirely.
        return mlName == null ? name : mlName.loadKDString();
    }

    public static String getDesc(MultiLangEnumBridge mlDesc, String desc) {

        return mlDesc == null ? desc : mlDesc.loadKDString();
    }
}
