/*
 * Drives a reconciliation detail bill with three cascading fields: bank version, front-end machine
 * (bank_login) and account (acc_no). Changing a higher field clears the fields below it, and the
 * F7 lookups for the lower fields are filtered by the values chosen above them. registerListener
 * hooks this plugin into both lookups and into the main toolbar, and beforeF7Select then applies
 * the filters when a lookup opens.
 */
package kd.ebg.receipt.formplugin.plugin.reconciliation;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ReconciliationDetailFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    private static final String FIELD_KEY_BANK_VERSION = "bank_version";
    private static final String FIELD_KEY_BANK_LOGIN = "bank_login";
    private static final String FIELD_KEY_BANK_ACNT = "acc_no";


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The changed field's key decides which dependent fields to clear.
        String fieldKey = e.getProperty().getName();
        // Example: switching bank_version from one version to another clears both bank_login and
        // acc_no, so no machine or account from the old version stays on the bill.
        if(StringUtils.equals(FIELD_KEY_BANK_VERSION,fieldKey)){
            IDataModel model =  this.getModel();
            model.setValue(FIELD_KEY_BANK_LOGIN, null);
            model.setValue(FIELD_KEY_BANK_ACNT, null);

        }else if(StringUtils.equals(FIELD_KEY_BANK_LOGIN,fieldKey)){
            // A new front-end machine clears only the account, because the version is still valid.
            IDataModel model =  this.getModel();
            model.setValue(FIELD_KEY_BANK_ACNT, null);

        }

    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // getControl may return null when the form has no such field, so each listener is added
        // only after a null check.
        BasedataEdit bankLoginFieldEdit = this.getView().getControl(FIELD_KEY_BANK_LOGIN);
        if (bankLoginFieldEdit != null) {
            bankLoginFieldEdit.addBeforeF7SelectListener(this);
        }

        BasedataEdit acntFieldEdit = this.getView().getControl(FIELD_KEY_BANK_ACNT);
        if (acntFieldEdit != null) {
            acntFieldEdit.addBeforeF7SelectListener(this);
        }

        // Item clicks on the main toolbar "tbmain" are routed to this plugin.
        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }

    }


    // 控制前置机和账号字段
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        if(StringUtils.equals(fieldKey,FIELD_KEY_BANK_LOGIN)){
            IDataModel model =  this.getModel();
            // The number of the referenced bank version is read through the dotted property path
            // on the data entity.
            String bankVersion = (String) model.getDataEntity().get("bank_version.number");
            // With no version chosen, no filter is set and the lookup opens with its default list.
            if (StringUtils.isNotBlank(bankVersion)) {

                model.getDataEntityType().getName();
                QFilter qFilter = new QFilter("group.number", "=", bankVersion);

                // The lookup's show parameter is cast to ListShowParameter so that a list filter
                // and the approved-only flag can be set.
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.setShowApproved(false);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
            // 选择前置机以后，过滤账号
        }else if(StringUtils.equals(fieldKey,FIELD_KEY_BANK_ACNT)){
            IDataModel model = this.getModel();
            String bankVersion = (String) model.getDataEntity().get("bank_version.number");
            // The machine number is read as well, so the account list can be narrowed further.
            String bankLogin = (String) model.getDataEntity().get("bank_login.number");

            if (StringUtils.isNotBlank(bankVersion)) {

                model.getDataEntityType().getName();
                QFilter qFilter = new QFilter("group.number", "=", bankVersion);

                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                showParameter.setShowApproved(false);
                showParameter.getListFilterParameter().setFilter(qFilter);

                // When a machine is also chosen, a filter on the account's bank_login number is
                // set on the same list filter parameter, after the version filter.
                if (StringUtils.isNotBlank(bankLogin)) {
                    QFilter qFilter1 = new QFilter("bank_login.number", "=", bankLogin);
                    showParameter.getListFilterParameter().setFilter(qFilter1);
                }
            }
        }
    }


}
