/*
 * Downloads bank receipts for one account and one trade date as a persistent task that moves
 * through statuses across runs. The TaskActuator lifecycle calls preTask, subProcess and afterTask
 * in that order. preTask looks up the services and builds the thread's EBContext, then advances
 * the task's status. subProcess takes a distributed lock and lets doTask dispatch on that status:
 * PROCESSING fetches the receipt file list, DOWNLOADING downloads and records the files, and
 * message-format receipts are saved directly. Each failure path writes the task back to an earlier
 * status, to RETRYING, to FAILED, or to FINISH when the day has no transactions, so that a later
 * run can pick it up. Detail rows, receipt JSON and the task row are shared through the injected
 * services; afterTask post-processes receipt info and tears down the context.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.DistributedAccessManager;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.utils.ErrorHandUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.MatchDefectStatusEnum;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequestBody;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.log.MDCUtil;
import kd.ebg.receipt.common.framework.match.MatchRule;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.receipt.ReceiptJson;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.ReceiptMatchUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * Task actuator for the DOWNLOAD and TODAY_DOWNLOAD handler types; one instance serves one task id
 * carried in the request.
 */
public class DownLoadTask extends TaskActuator {

	EBGLogger logger = EBGLogger.getInstance().getLogger(DownLoadTask.class);

	/**
	 * These services stay null until preTask assigns them, so subProcess and every helper that
	 * touches detail rows, JSON or task rows depend on preTask having run first.
	 */
	private DownloadTaskService downloadTaskService;

	private DownloadListDetailService downloadListDetailService;

	private EBCReceiptInfoJsonService ebcReceiptInfoJsonService;

	private DetailInfoRepository detailInfoRepository;

	/**
	 * Hands the request to TaskActuator; every method here reads the task id, account, bank
	 * version and date through the inherited receiptHandlerRequest.
	 */
	public DownLoadTask(ReceiptHandlerRequest receiptRequest) {
		super(receiptRequest);
	}

	/**
	 * Prepares the thread and the task row for subProcess, and always returns true, so the
	 * actuator always goes on to the main step. It fetches the beans, builds a new EBContext and
	 * MDC keys, and moves the stored task one stage forward when it sits at a resting status.
	 */
	@Override
	public boolean preTask() {
		downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
		downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
		ebcReceiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
		detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);

		// 初始化环境参数
		String bankVersionId = receiptHandlerRequest.getBankVersion();
		String bankLoginId = receiptHandlerRequest.getBankLoginId();
		String customId = receiptHandlerRequest.getCustomId();
		String batchSeqId = receiptHandlerRequest.getBatchSeqId();
		long taskId = receiptHandlerRequest.getTaskId();
		String transDate = receiptHandlerRequest.getTransDate();
		// A per-run number used as the logger detail number and in the start log, so separate runs
		// of the same task can be told apart.
		String loggerBatchNo = Sequence.gen16Sequence();

		// The task id fills the log business, request and batch numbers so that all logs of one
		// task share it, while the business sequence and logger bank number are freshly generated
		// for each run.
		EBContext.setContext(EBContext.builder()
				.customID(customId)
				.bankLoginID(bankLoginId)
				.bankVersionID(bankVersionId)
				.logBizSeqID(taskId+"")
				.bizSeqID(Sequence.gen18Sequence())
				.logRequestSeqID(taskId+"")
				.bizName("receipt")
				.loggerBatchNo(taskId+"")
				.loggerDetailNo(loggerBatchNo)
				.loggerBankNo(ID.genLongId()+"")
				.build());

		String accNo = receiptHandlerRequest.getAccNo();
		// The context account carries only the account number; the currency is attached later, per
		// bank request, from the stored account record.
		BankAcnt bankAcnt = new BankAcnt();
		bankAcnt.setAccNo(accNo);
		EBContext.getContext().setBankAcnt(bankAcnt);

		MDC.put("bankVersion", bankVersionId);
		MDC.put("transDate", transDate);
		// 配置参数缓存
		EBContext.initParameter();
		// In a test environment the running parameter named timeout is overridden before the
		// context is copied into the MDC.
		if (FileCommonUtils.isTestEnv()) { // 测试用
			RequestContextUtils.setRunningParam("timeout", "3000");
		}
		MDCUtil.initMDC(EBContext.getContext());
		MDC.put("bussiness_type", "bussiness_process");

		logger.infoIndex("开始进行回单下载业务处理,{}",loggerBatchNo);

		// Status transitions are persisted at once through updateTaskStatus, which also refreshes
		// the detail flags and the completion time. CREATE becomes PROCESSING so doTask fetches
		// the file list; other statuses are left as they are.
		DownloadListTask downloadListTask = downloadTaskService.findById((taskId));
		if (downloadListTask.getStatus() == TaskStatus.CREATE.getId()) {
			updateTaskStatus(downloadListTask, TaskStatus.PROCESSING.getId());
		}
		// COMPLETED marks a task whose file list is already stored; it becomes DOWNLOADING so this
		// run downloads the files. A task just moved to PROCESSING cannot match here, so at most
		// one of the two transitions fires per run.
		if (downloadListTask.getStatus() == TaskStatus.COMPLETED.getId()) {
			logger.info("回单下载调度-回单任务前置处理-{}-{}",downloadListTask.getAccNo(),downloadListTask.getId());
			updateTaskStatus(downloadListTask, TaskStatus.DOWNLOADING.getId());
		}

		logger.info("回单下载调度-回单任务前置处理结果-{}-{}",downloadListTask.getAccNo(),downloadListTask.getId(),downloadListTask.getStatus());

		return true;
	}

	@Override
	public boolean afterTask() {
		logger.info("任务执行器：下载回单任务-修改回单信息");
		String transDateStr = receiptHandlerRequest.getTransDate();
		LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
		ReceiptCommonAipUtil.handleReceiptInfo(receiptHandlerRequest.getCustomId(), receiptHandlerRequest.getBankVersion(),receiptHandlerRequest.getBatchSeqId(), transDate);
		MDC.remove("bankVersion");
		MDC.remove("type");
		EBContext.destroy();
		return true;
	}

	@Override
	public boolean match() {
		return (HandlerType.DOWNLOAD.getName().equals(receiptHandlerRequest.getType())||HandlerType.TODAY_DOWNLOAD.getName().equals(receiptHandlerRequest.getType()));
	}

	/**
	 * Reloads the task, takes the front-end processor lock for this customer, bank version and
	 * login, and runs doTask under it. Two catch layers apply the same rule: if the message
	 * contains the localized "implementation not found" text, the task is marked FAILED with
	 * defect type OTHER and is not rolled back. Any other error goes to rollback, which steps the
	 * status back one stage. Example: a 300-character message becomes its first 255 characters
	 * plus "...", 258 in total.
	 */
	@Override
	public void subProcess() {
		logger.info("任务执行器：下载回单任务");
		String bankVersionId = receiptHandlerRequest.getBankVersion();
		String bankLoginId = receiptHandlerRequest.getBankLoginId();
		String transDateStr = receiptHandlerRequest.getTransDate();
		String accNo = receiptHandlerRequest.getAccNo();
		long taskId = receiptHandlerRequest.getTaskId();

		// doTask mutates and saves this instance; rollback instead reloads the row by id, so it
		// sees only what has already been persisted.
		DownloadListTask downloadListTask = downloadTaskService.findById(taskId);

		logger.info("下载回单任务-taskId:{} 账号：{} 处理时间：{}",taskId,accNo,transDateStr);
		try {
			// 操作共享数据时加分布式锁
			DistributedAccessManager distributedReceiptAccessManager = SpringContextUtil
					.getBean(DistributedAccessManager.class);
			// A missing lock manager is raised as a ReceiptException, so the outer catch rolls the
			// task back like any other failure.
			if(distributedReceiptAccessManager==null){
				logger.info("下载回单任务-当前任务获取前置机锁对象为空。");
				throw new ReceiptException(ResManager.loadKDString(" 下载回单任务-当前任务获取前置机锁对象为空。", "DownLoadTask_1",
						"ebg-receipt-business", new Object[0]));
			}

			// Tasks with the same customer ID, bank version and bank login share one lock and run
			// one at a time, whatever their account or date.
			FEPAccess access = distributedReceiptAccessManager.getAccess(EBContext.getContext().getCustomID(),
					bankVersionId, bankLoginId);
			MDC.put("bussiness_type", "bussiness_bank");
			if (Objects.nonNull(access)) {
				logger.info("下载回单任务-taskId:{} 账号：{} 处理时间：{}-开始获取分布式锁",taskId,accNo,transDateStr);
				try {
					// Because the lock is taken inside this try, the finally block releases the
					// access on every exit, including the early return after marking FAILED, and
					// then restores the MDC business type.
					access.lock();
					logger.info("下载回单任务-taskId:{} 账号：{} 处理时间：{}-获取到分布式锁-{}",taskId,accNo,transDateStr,downloadListTask.getStatus());
					doTask(downloadListTask);
					logger.info("下载回单任务-taskId:{} 账号：{} 处理时间：{}-执行download完成-{}",taskId,accNo,transDateStr,downloadListTask.getStatus());
				} catch (Exception ex) {
					MDC.put("bussiness_type", "bussiness_process");
					logger.info("下载回单任务-操作异常回滚-taskId:{} 账号：{} 处理时间：{}-异常原因：{}",taskId,accNo,transDateStr,ex.getMessage());
					logger.error("下载回单任务-操作异常：",ex);
					String message = ex.getMessage();
					// The missing-implementation text is compared against the localized string, so
					// the check matches only messages produced in the same resource language.
					if (message != null && message.contains(ResManager.loadKDString("未找到实现", "DownLoadTask_0",
							"ebg-receipt-business", new Object[0]))) {
						if (!EBGStringUtils.isEmpty(message) && message.length() > 255)
							message = message.substring(0, 255) + "...";
						downloadListTask.setDefectType(ReceiptDefectTypeEnum.OTHER.getCode());
						downloadListTask.setExpmsg(message);
						updateTaskStatus(downloadListTask, TaskStatus.FAILED.getId());
						return;
					}
					// Any other failure inside the lock rolls the task back to the stage before
					// its current status.
					rollback(taskId,message);
				} finally {
					// 释放分布式锁
					access.release();
					MDC.put("bussiness_type", "bussiness_process");
				}
			}else{
				throw new ReceiptException(ResManager.loadKDString(" 下载回单任务-当前任务获取前置机锁对象为空。", "DownLoadTask_1",
						"ebg-receipt-business", new Object[0]));
			}
		} catch (Exception e) {
			// Handles failures outside the locked block, such as the lock bean, the access lookup
			// or an error thrown by the inner handler. It applies the same missing-implementation
			// rule and otherwise rolls back.
			MDC.put("bussiness_type", "bussiness_process");
			String message = e.getMessage();
			if (message != null && message.contains(ResManager.loadKDString("未找到实现", "DownLoadTask_0",
					"ebg-receipt-business", new Object[0]))) {
				if (!EBGStringUtils.isEmpty(message) && message.length() > 255)
					message = message.substring(0, 255) + "...";
				downloadListTask.setDefectType(ReceiptDefectTypeEnum.OTHER.getCode());
				downloadListTask.setExpmsg(message);
				updateTaskStatus(downloadListTask, TaskStatus.FAILED.getId());
				return;
			}
			logger.info("下载回单任务-异常回滚-taskId:{} 账号：{} 处理时间：{}-异常原因：{}",taskId,accNo,transDateStr,e.getMessage());
			logger.error("下载回单任务-异常回滚：",e);
			rollback(taskId,message);
			logger.info("下载回单任务-id:{}-账户{}-日期：{}-异常信息：{}", taskId,accNo,transDateStr,e.getMessage());
		}
	}

	/**
	 * Persists the task with a new status and recomputes its transaction-detail flags. detailFlag
	 * is DOWNLOAD_SUCCESS when the platform reports pulled records for this customer, date and
	 * account, or when local DetailInfo rows exist for the account and bank version on that single
	 * date. txDetailNum is the local row count. Example: nothing pulled and 3 local rows give
	 * DOWNLOAD_SUCCESS and 3. Any detailFlag or txDetailNum a caller set just before is replaced
	 * by these values.
	 */
	public void updateTaskStatus(DownloadListTask task, Integer status){
		boolean isPullDetail = ReceiptCommonAipUtil.isPullRecordByCustomIdTransDateAndAccNo(task.getCustomNo(), task.getTransDate(), task.getAccNo());
		task.setDetailFlag(isPullDetail?DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId():DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
		// Passing the trade date as both bounds limits the query to that one day.
		List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(task.getAccNo(),task.getBankVersionId(),task.getTransDate(),task.getTransDate());
		task.setTxDetailNum(detailInfoList.size());
		if (detailInfoList.size()>0)
			task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
		// The completion time is stamped on every status change. todaysFlag is 1 only when the
		// trade date equals the server's current date.
		task.setStatus(status);
		task.setCompleteTime(LocalDateTime.now());
		// 根据交易日期，设置任务属性为历史/当日
		task.setTodaysFlag(task.getTransDate().equals(LocalDate.now())?1:0);
		downloadTaskService.update(task);
	}

	/**
	 * Steps a failed task back one stage so the next run repeats the step that failed. PROCESSING
	 * goes back to CREATE and DOWNLOADING goes back to COMPLETED; any other status is left
	 * unchanged, and the message is then not stored.
	 */
	public void rollback(long taskId,String message){
		DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
		String accNo = downloadListTask.getAccNo();
		LocalDate transDate = downloadListTask.getTransDate();
		// Long messages are cut harder here than in subProcess. Example: a 300-character message
		// becomes 230 characters plus "...", 233 in total.
		if (!EBGStringUtils.isEmpty(message) && message.length() > 255)
			message = message.substring(0, 230) + "...";
		// Because the first branch moves the status to CREATE, the DOWNLOADING check below cannot
		// also fire for the same call.
		if (downloadListTask.getStatus()==TaskStatus.PROCESSING.getId()){ // 获取回单文件列表
			downloadListTask.setExpmsg(message);
			updateTaskStatus(downloadListTask, TaskStatus.CREATE.getId());
			logger.info("下载回单任务-获取锁失败，重置状态为创建-任务ID:{}-账户:{}-日期：{}",taskId,accNo,transDate);
		}
		if (downloadListTask.getStatus()==TaskStatus.DOWNLOADING.getId()){ // 下载回单文件列表
			downloadListTask.setExpmsg(message);
			updateTaskStatus(downloadListTask, TaskStatus.COMPLETED.getId());
			logger.info("下载回单任务-获取锁失败，重置状态为预处理完成-任务ID:{}-账户:{}-日期：{}",taskId,accNo,transDate);
		}
	}

	/**
	 * Dispatches on the current status. Both fetch and download can run in one call, because
	 * dealProcessingTask writes the new status into the same object before the DOWNLOADING check
	 * is made.
	 */
	public void doTask(DownloadListTask task) {
		// 报文和文件回单处理开始分别执行
		logger.info("下载回单任务-执行下载动作之前判断-任务ID:{}-账户:{}-日期：{}-{}",task.getId(),task.getAccNo(),task.getTransDate(),task.getStatus());

		// When receipts are configured as messages rather than files, a PROCESSING task is
		// finished in one step by dealXmlReceiptTask and never enters the file-list or download
		// stages.
		if (!RequestContextUtils.receiptFormatIsFile() && task.getStatus() == TaskStatus.PROCESSING.getId()) {
			EBContext.getContext().setType("download");
			dealXmlReceiptTask(task);
			return;
		}

		// Fetching the file list may leave the task at DOWNLOADING, in which case the check below
		// downloads at once. It may instead leave it at COMPLETED, CREATE, RETRYING, FAILED or
		// FINISH, which defers or ends the work.
		if (task.getStatus() == TaskStatus.PROCESSING.getId()) {
			EBContext.getContext().setType("fetch");
			dealProcessingTask(task);
		}

		// Reached either directly, from a task preTask moved out of COMPLETED, or right after a
		// successful fetch in this same call.
		if (task.getStatus() == TaskStatus.DOWNLOADING.getId()) { // 下载回单文件列表
			EBContext.getContext().setType("download");
			dealDownloadingTask(task);
		}
	}

	/**
	 * Asks the bank implementation for the day's receipt file list (FETCH) and reconciles it with
	 * the stored detail rows. Stored rows already matched and uploaded are kept; every other
	 * stored row is deleted with its JSON. Returned files are then inserted as new rows, or
	 * refresh a kept row of the same file name. On success the task goes to DOWNLOADING, or to
	 * COMPLETED when the implementation reports isBreak. Empty lists, bank errors and exceptions
	 * go through the no-transaction, retry and failure rules.
	 */
	private void dealProcessingTask(DownloadListTask task) {
		// 收集下载需要的参数
		String accNo = task.getAccNo();
		String bankVersionId = task.getBankVersionId();
		String bankLoginId = task.getBankLoginId();
		LocalDate transDate = task.getTransDate();
		long taskId = task.getId();
		String customId = receiptHandlerRequest.getCustomId();
		// The request carries taskStatus PROCESSING and type FETCH, which tell the bank
		// implementation to list files rather than download them.
		BankReceiptHandleRequest receiptRequest = BankReceiptHandleRequest.builder().accNo(accNo)
				.bankLoginId(bankLoginId).bankVersionId(bankVersionId).taskId(taskId)
				.taskStatus(TaskStatus.PROCESSING.getId()).type(BankReceiptHandleRequest.TypeEnum.FETCH.name()).transDate(transDate).build();

		// 加入账号币种信息
		BankAcnt acnt = BankAcntService.getInstance()
				.selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
		// Only when the account is registered for this customer does the request get a header,
		// with the account's currency converted to its bank code; otherwise the header is left
		// unset.
		if (acnt != null) {
			String currency = acnt.getCurrency();
			String bankCurrency = CurrencyUtils.convert2Bank(currency);
			BankAcnt bankAcnt = new BankAcnt();
			bankAcnt.setAccNo(accNo);
			bankAcnt.setCurrency(bankCurrency);
			BankHeader bankHeader = new BankHeader();
			bankHeader.setAcnt(bankAcnt);
			receiptRequest.setHeader(bankHeader);
		}
		try {
			// The implementation is resolved per bank version. If none exists, the exception
			// reaches the catch below and, if rethrown, is matched in subProcess by its
			// missing-implementation text.
			IBankReceiptHandle iBankReceipt = BankBundleManager.getInstance().getImpl(task.getBankVersionId(),
					IBankReceiptHandle.class, receiptRequest);
			BankReceiptHandleResponseEB receiptResponseEB = iBankReceipt.doBiz(receiptRequest);

			// 成功返回的情况
			if (receiptResponseEB.getCode() == BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode()) {
				// Null and empty are treated alike by the check below.
				List<DownloadListDetail> details = receiptResponseEB.getData();
				if (!Objects.nonNull(details) || details.size() <= 0) {
					// judgeReceiptIsPushAll may set the task's defect type. When that type is
					// NULL, the day is closed as having no transactions instead of being retried.
					ErrorHandUtils.getInstance().judgeReceiptIsPushAll(task);
					if (Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
						updateNullReceipt(task);
						return;
					}
					// 增加可用性
					if (isNeedRetryDownload(task, ResManager.loadKDString("获取的下载列表为空", "DownLoadTask_2",
							"ebg-receipt-business", new Object[0])))
						return;// 已置为重试状态
					// 任务状态置为重试
					logger.info("获取的下载列表为空。");
					// Reached when no automatic retry applies. The retry counter grows by one and
					// the task is parked at RETRYING with the empty-list message.
					task.setRedo(task.getRedo() + 1);
					task.setExpmsg(ResManager.loadKDString("获取的下载列表为空", "DownLoadTask_2",
							"ebg-receipt-business", new Object[0]));
					updateTaskStatus(task, TaskStatus.RETRYING.getId());
					return;
				}

				// Reconciliation starts from every stored row of this task. The map is keyed by
				// file name, and when two rows share a name the later one wins.
				List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(task.getId());
				List<Long> detailIds = new ArrayList<>(16);
				List<String> fileNameList = new ArrayList<>(16);
				Map<String,DownloadListDetail> existDetailMap = Maps.newHashMapWithExpectedSize(8);
				detailList.forEach(o -> existDetailMap.put(o.getFileName(), o));
				// Each row that is not fully done is queued for deletion and its name removed from
				// the map, so the map ends up holding only the kept rows. Kept names are also
				// collected into fileNameList.
				if (detailList.size()>0){
					for (DownloadListDetail detail : detailList) {
						if (!isNeedSkip(detail)){
							detailIds.add(detail.getId());
							existDetailMap.remove(detail.getFileName());
						}else {
							fileNameList.add(detail.getFileName());
						}
					}
					// 清空数据库
					downloadListDetailService.deleteAll(detailIds);
					// The stored receipt JSON of the deleted rows is removed by the same ids, so
					// no JSON outlives its detail row.
					ebcReceiptInfoJsonService.deleteByDetailIdList(detailIds);
				}

				// Holds only new rows; refreshed kept rows are saved individually inside the loop.
				List<DownloadListDetail> insertList = new ArrayList<>(details.size());
				for (DownloadListDetail detail : details) {
					// A returned file whose name matches a kept row refreshes that row instead of
					// adding a duplicate. Kept rows are by definition match SUCCESS and upload
					// UPLOAD_SUCCESS, so the flag checks below leave those flags in place.
					if (fileNameList.size()>0 && fileNameList.contains(detail.getFileName())) {
						detail = existDetailMap.get(detail.getFileName());
						if (detail != null) {
							detail.setExpmsg("");
							detail.setUploadExpMsg("");
							detail.setStatus(TaskStatus.COMPLETED.getId()); //下载完成
							if (detail.getMatchFlag()!=MatchStatusEnum.SUCCESS.getId()){
								detail.setMatchFlag(MatchStatusEnum.SATRT.getId());
							}
							if (detail.getUploadFlag()!=UploadStatusEnum.UPLOAD_SUCCESS.getId()){
								detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
							}
							detail.setCompleteTime(LocalDateTime.now());
							downloadListDetailService.update(detail);
							continue;
						}
					}
					// detail is null only when a kept name has no map entry. Example: two stored
					// rows named a.pdf, one done and one not; the map held the second, and its
					// removal dropped the name. A returned a.pdf is then neither refreshed nor
					// inserted.
					if (detail == null)
						continue;
					// New rows start unmatched and not uploaded, with no upload retries and no
					// messages, and are tied to this task by refid.
					detail.setMatchFlag(MatchStatusEnum.SATRT.getId());
					detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
					detail.setUploadRedo(0);
					detail.setExpmsg("");
					detail.setUploadExpMsg("");
					detail.setStatus(TaskStatus.COMPLETED.getId()); //下载回单文件列表
					detail.setRefid(task.getId());
					detail.setTransDate(task.getTransDate());
					detail.setAccNo(accNo);
					detail.setBankLoginId(bankLoginId);
					detail.setBankVersionId(bankVersionId);
					detail.setCustomNo(customId);
					// 生成临时明细编号
					detail.setDetailNo(Sequence.genSequence());
					// The detail number set just above is a placeholder; the download stage
					// replaces it with the match code in installTaskDetailInfo.
					insertList.add(detail);
				}
				// 更新字段
				downloadListDetailService.saveAll(insertList);

				// 更新task类信息
				task.setCompleteTime(LocalDateTime.now()); // 完成时间记录
				task.setRedo(0); // 清空重试次数

				//iBankReceipt.isBreak() true:不用执行download方法 false:执行download
				if(iBankReceipt.isBreak()){
					// COMPLETED leaves the download for a later run, since preTask turns COMPLETED
					// into DOWNLOADING; DOWNLOADING lets doTask continue in this same call.
					updateTaskStatus(task, TaskStatus.COMPLETED.getId());
				}else{
					updateTaskStatus(task, TaskStatus.DOWNLOADING.getId());
				}
			} else {
				// On a non-success response the task returns to CREATE with the retry counter
				// raised by one, unless the no-transaction rule closes it first.
				ErrorHandUtils.getInstance().judgeReceiptIsPushAll(task);
				if (Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
					updateNullReceipt(task);
					return;
				}
				String message = receiptResponseEB.getMessage();
				task.setRedo(task.getRedo() + 1);
				task.setExpmsg(message);
				updateTaskStatus(task, TaskStatus.CREATE.getId());
				logger.info("下载回单任务-获取回单文件列表失败，重置状态为创建-任务ID:{}-账户:{}-日期：{}-失败原因：{}",taskId,accNo,transDate,message);
			}
		} catch (Exception e) {
			// classifyByErrorInfo may set the defect type from the exception. In a test
			// environment the NULL shortcut below is bypassed, so test runs always go through the
			// retry and failure rules.
			ErrorHandUtils.getInstance().classifyByErrorInfo(e, task);
			logger.error("执行获取列表过程发生异常。{}" + e.getMessage(), e);
			if (!FileCommonUtils.isTestEnv() && Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
				updateNullReceipt(task);
				return;
			}
			// Exceptions whose message RetryErrorEnum recognizes go straight to RETRYING with the
			// counter reset to 0 and the stack trace cut to 255 characters, without the
			// transaction-based check.
			if (RetryErrorEnum.isNeedRetryByMsg(e.getMessage())) {
				// 可重试的异常，置为重试状态
				task.setRedo(0);
				task.setExpmsg(formatException(EBExceiptionUtil.stackTraceString(e.getStackTrace()), 255));
				task.setStatus(TaskStatus.RETRYING.getId());
				task.setCompleteTime(LocalDateTime.now());
				updateTaskStatus(task, TaskStatus.RETRYING.getId());
				return;
			}
			// 增加可用性
			if (isNeedRetryDownload(task, e.getMessage()))
				return;// 已置为重试状态
			// Otherwise the task fails, recording the first 255 characters of the stack trace.
			task.setStatus(TaskStatus.FAILED.getId());
			task.setExpmsg(formatException(EBExceiptionUtil.stackTraceString(e.getStackTrace()), 255));
			updateTaskStatus(task,TaskStatus.FAILED.getId());
		}
	}
	/**
	 * Handles message-format receipts in a single step. It fetches the day's receipts through
	 * getXmlReceiptByBank and deletes every stored detail row and JSON of the task, with no kept
	 * rows here. Each receipt is saved as a new row with its JSON, and the task is marked
	 * DOWNLOADED with upload already successful and defect type FINISH. A non-success response
	 * returns the task to CREATE with the counter raised, unless a retry rule applies; exceptions
	 * go through the rules in the catch.
	 */
	public void dealXmlReceiptTask(DownloadListTask task) {
		String accNo = task.getAccNo();
		LocalDate transDate = task.getTransDate();
		long taskId = task.getId();
		try{
			String transDateStr = LocalDateUtil.formatDate(transDate);
			BankReceiptHandleResponseEB receiptResponseEB = getXmlReceiptByBank(accNo, transDateStr);
			logger.info("报文回单下载调度-download-结果-{}-{}-{}",accNo,transDate,receiptResponseEB.getCode());
			if (receiptResponseEB.getCode() == BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode()) {
				List<DownloadListDetail> successOfDetails = receiptResponseEB.getData();
				logger.info("报文回单下载调度-download-{}-{}-下载到的回单数量：{}",accNo,transDate,successOfDetails.size());
				// An empty result is raised as an exception, so it goes through the catch-block
				// rules rather than a separate empty-list branch.
				if (!Objects.nonNull(successOfDetails) || successOfDetails.size() <= 0) {
					throw new ReceiptException(ResManager.loadKDString("报文格式回单下载记录为空","DownLoadTask_3","ebg-receipt-business",new Object[0]));
				}

				// All stored rows are replaced, so every existing id is queued for deletion.
				List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(task.getId());
				List<Long> deleteDetailIds = new ArrayList<>(16);
				detailList.forEach(item->deleteDetailIds.add(item.getId()));
				// The received count is later stored as both the receipt count and the upload
				// count, because message receipts need no file upload.
				int saveOfDataCount = successOfDetails.size(); // 文件数量
				List<DownloadListDetail> insertDetailList = new ArrayList<>(16);
				Map<String,Integer> detailNoMap = Maps.newHashMapWithExpectedSize(16);
				for (DownloadListDetail listDetail : successOfDetails){
					// detailNoMap is shared across the batch, so repeated receipt numbers get
					// suffixes such as -0001.
					listDetail = installXmlTaskDetailInfo(listDetail,detailNoMap,task);
					insertDetailList.add(listDetail);
				}

				// 清空数据库
				ebcReceiptInfoJsonService.deleteByDetailIdList(deleteDetailIds);
				// The JSON is deleted before the detail rows, using the ids collected earlier.
				downloadListDetailService.deleteAll(deleteDetailIds);
				// Rows are saved one at a time so each generated id can key its JSON.
				// saveOrUpdateReceiptJson throws on empty JSON, which sends the task to the catch
				// after the rows saved so far.
				insertDetailList.forEach(detail-> {
					DownloadListDetail insertResult = downloadListDetailService.save(detail);
					// 保存JSON报文
					saveOrUpdateReceiptJson(insertResult.getId(), detail.getReceiptJson(), detail.getCustomNo());
				});

				logger.info("报文回单下载-账号：{}-回单日期：{}-回单详情-新增记录--{}",accNo,transDate,insertDetailList.size());

				// 更新task类信息
				task.setExpmsg("");
				// A full success clears the message and the retry counter.
				task.setRedo(0);
				task.setReceiptNum(saveOfDataCount);
				task.setUploadNum(saveOfDataCount);
				// The task-level upload flag is set to success here, because these rows were
				// already marked uploaded by installXmlTaskDetailInfo.
				task.setUploadFlag(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId());
				task.setDefectType(ReceiptDefectTypeEnum.FINISH.getCode());
				updateTaskStatus(task, TaskStatus.DOWNLOADED.getId());
				logger.info("下载任务：" + task.getId() + "结束。");
			} else {
				logger.info("报文格式回单-下载任务：" + task.getId() + "未完全下载完毕，设置重试一次。"+task.getAccNo()+"-"+task.getTransDate());
				logger.info("回单下载调度-download-无回单记录-{}-{}",accNo,transDate);
				// 增加可用性
				if (isNeedRetryDownload(task, ResManager.loadKDString("无回单记录", "DownLoadTask_4",
						"ebg-receipt-business", new Object[0])))
					return;// 已置为重试状态
				// The retry counter rises and the task returns to CREATE, so preTask moves it back
				// to PROCESSING on the next run.
				task.setRedo(task.getRedo() + 1);
				updateTaskStatus(task, TaskStatus.CREATE.getId());
			}
		} catch (Exception e) {
			// Stored rows not yet fully done are marked FAILED with the stack trace in memory.
			// These marks are persisted only if neither the no-transaction rule nor the automatic
			// retry returns first.
			ErrorHandUtils.getInstance().classifyByErrorInfo(e, task);
			logger.info("报文格式回单-回单下载调度-download-下载异常-{}-{}-{}", accNo, transDate, e.getMessage());
			logger.error("报文格式回单-回单下载发生异常。", e);
			List<DownloadListDetail> details = downloadListDetailService.selectByRefId(taskId);
			for (DownloadListDetail detail : details) {
				if (!isNeedSkip(detail)){
					detail.setExpmsg(formatException(EBExceiptionUtil.stackTraceString(e.getStackTrace()), 255));
					detail.setStatus(TaskStatus.FAILED.getId());
					detail.setCompleteTime(LocalDateTime.now());
				}
			}
			if (!FileCommonUtils.isTestEnv() && Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
				updateNullReceipt(task);
				return;
			}
			if (isNeedRetryDownload(task, e.getMessage()))
				return;// 已置为重试状态

			// The task itself goes back to CREATE with the counter raised, so the whole message
			// download is repeated on the next run.
			downloadListDetailService.updateAll(details);
			task.setExpmsg(formatException(EBExceiptionUtil.stackTraceString(e.getStackTrace()), 255));
			task.setRedo(task.getRedo() + 1);
			// 修改为创建状态重新执行
			updateTaskStatus(task, TaskStatus.CREATE.getId());
		}
	}

	/**
	 * Queries the bank's message-format receipts for one account and one day and wraps them as
	 * detail rows. It builds a QueryReceiptRequest with equal start and end dates and a
	 * system-client header, then converts it for the bank implementation of the context's version.
	 * Any failure is wrapped in ReceiptException. Each receipt's number serves as its detail
	 * number, file name and file link, and the result is always reported as success.
	 */
	public BankReceiptHandleResponseEB getXmlReceiptByBank(String accNo, String tranDateStr) {
		ReceiptResponseEB receiptResponse = null;
		EBContext.initParameter();
		FEPAccess access = null;
		EBContext context = EBContext.getContext();

		// Setting the start and end dates to the same value limits the query to that single day.
		QueryReceiptRequest queryReceiptRequest = new QueryReceiptRequest();
		QueryReceiptRequestBody body = new QueryReceiptRequestBody();
		body.setStartDate(tranDateStr);
		body.setEndDate(tranDateStr);
		queryReceiptRequest.setBody(body);
		EBHeader header = new EBHeader();
		header.setAccNo(accNo);
		header.setCustomId(context.getCustomID());
		header.setLogBizSeqID(Sequence.gen16Sequence());//logBizSeqId
		header.setBizType("receipt");//bizType
		header.setSubBizType("receipt");//subBizType
		header.setClientName("SYSTEM_RECEIPT_API");//clientName
		header.setClientVersion("1.0");//clientVersion
		queryReceiptRequest.setHeader(header);
		ReceiptRequest receiptRequest = ReceiptConvert.convert(queryReceiptRequest);
		try {
			//从平台拿到银行实现
			IReceipt receiptImpl = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IReceipt.class, receiptRequest);
			// Any exception from lookup or query is wrapped in ReceiptException, so callers see
			// one exception type.
			receiptResponse = receiptImpl.queryReceipt(receiptRequest);
		} catch (Exception e) {
			throw new ReceiptException(e);
		} finally {
			FEPAccessUtil.release(access);
		}

		List<ReceiptInfo> receiptInfos = receiptResponse.getReceiptInfos();
		List<DownloadListDetail> details = new ArrayList<>(16);
		for (ReceiptInfo receiptDetail : receiptInfos){
			DownloadListDetail detail = new DownloadListDetail();
			// A receipt is rejected only when both its number and its JSON are empty; either one
			// alone is accepted here.
			if(StringUtils.isEmpty(receiptDetail.getReceiptNo()) && StringUtils.isEmpty(receiptDetail.getJson()))
				throw new ReceiptException(ResManager.loadKDString("报文格式的回单，返回的回单记录json字段不能为空","DownLoadTask_5","ebg-receipt-business",new Object[0]));

			// The full JSON is kept on the detail row, and the JSON is cleared on the receipt
			// object before it is serialized into ofdJson. The order matters: ofdJson then carries
			// the other receipt fields without a second copy of the JSON.
			detail.setAccNo(accNo);
			detail.setReceiptJson(receiptDetail.getJson());
			detail.setDetailNo(receiptDetail.getReceiptNo());
			detail.setFileName(receiptDetail.getReceiptNo());
			detail.setFileLink(receiptDetail.getReceiptNo());
			// 防止大的报文内容保存为字符串
			receiptDetail.setJson("");
			// 添加OFD报文用于完善回单要素展示
			detail.setOfdJson(JSONObject.toJSONString(receiptDetail));
			// Rows come back in the bank's order; the task, status and numbering fields are filled
			// in later by installXmlTaskDetailInfo.
			details.add(detail);
		}
		return BankReceiptHandleResponseEB.success(details);
	}

	/**
	 * Downloads the listed files through the bank implementation (DOWNLOAD) and records the
	 * result. It first checks that the number of downloaded files matches the number of listed
	 * rows. When the check passes, it merges by file name: new files are inserted, stored rows not
	 * yet done are refreshed, and done rows only reserve their match codes. Each row gets a match
	 * code made unique with a numeric suffix. Archive rows are then deleted, the task is marked
	 * DOWNLOADED, and the upload runs at once. Count mismatches, bank errors and exceptions return
	 * the task to COMPLETED for another attempt, unless a no-transaction or automatic-retry rule
	 * applies.
	 */
	private void dealDownloadingTask(DownloadListTask task) {
		// 下载回单文件列表
		String accNo = task.getAccNo();
		String bankVersionId = task.getBankVersionId();
		String bankLoginId = task.getBankLoginId();
		LocalDate transDate = task.getTransDate();
		long taskId = task.getId();
		// The formatted trade date is written into JSON that the task builds from downloaded
		// files.
		String transDateStr = LocalDateUtil.formatDate(transDate);
		// 进行下载 并返回下载后的列表
		BankReceiptHandleRequest receiptRequest = BankReceiptHandleRequest.builder().accNo(accNo)
				.bankLoginId(bankLoginId).bankVersionId(bankVersionId).taskId(taskId)
				.taskStatus(TaskStatus.DOWNLOADING.getId()).type(BankReceiptHandleRequest.TypeEnum.DOWNLOAD.name()).transDate(transDate).build();

		// 添加账户币种转换
		BankAcnt bankAccInfo = BankAcntService.getInstance()
				.selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());

		if (bankAccInfo != null) {
			String currency = bankAccInfo.getCurrency();
			String bankCurrency = CurrencyUtils.convert2Bank(currency);
			BankAcnt bankAcnt = new BankAcnt();
			bankAcnt.setAccNo(accNo);
			bankAcnt.setCurrency(bankCurrency);
			BankHeader bankHeader = new BankHeader();
			bankHeader.setAcnt(bankAcnt);
			receiptRequest.setHeader(bankHeader);
		}

		// These two values only feed the mismatch message below.
		int failedCount = 0; // 失败文件总数
		String expMsg = "";
		try {
			// These are the per-bank-version mandatory match fields, used to flag defects on newly
			// inserted rows.
			Map<String, String> receiptParamsMap = ReceiptMatchUtils.getInstance().selectMustFiledByBankVersion(bankVersionId);
			IBankReceiptHandle downloadHandle = BankBundleManager.getInstance().getImpl(task.getBankVersionId(),
					IBankReceiptHandle.class, receiptRequest);
			BankReceiptHandleResponseEB receiptResponseEB = downloadHandle.doBiz(receiptRequest);
			logger.info("回单下载调度-download-结果-{}-{}-{}",accNo,transDate,receiptResponseEB.getCode());
			// A successful response carries the files that were actually downloaded, each with a
			// file name and possibly its JSON.
			if (receiptResponseEB.getCode() == BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode()) {
				List<DownloadListDetail> successOfDetails = receiptResponseEB.getData();
				// An empty download returns the task to COMPLETED with the counter raised, unless
				// the no-transaction or automatic-retry rule ends the run first.
				if (!Objects.nonNull(successOfDetails) || successOfDetails.size() <= 0) {
					logger.info("回单下载调度-download-无回单记录-{}-{}",accNo,transDate);
					ErrorHandUtils.getInstance().judgeReceiptIsPushAll(task);
					if (Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
						updateNullReceipt(task);
						return;
					}
					// 增加可用性
					if (isNeedRetryDownload(task, ResManager.loadKDString("无回单记录", "DownLoadTask_4",
							"ebg-receipt-business", new Object[0])))
						return;// 已置为重试状态
					task.setRedo(task.getRedo() + 1);
					updateTaskStatus(task, TaskStatus.COMPLETED.getId());
					return;
				}
				// These are the rows listed by the fetch stage, the basis for both the count check
				// and the merge by file name.
				List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(task.getId());
				// Names are lower-cased with the English locale so the suffix test does not depend
				// on the default locale. Example: "A.ZIP" and "b.Gz" both count as archives.
				List<Long> zipFileIds = new ArrayList<>(detailList.size());
				detailList.forEach(detail -> {
					if (detail.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".zip") || detail.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".rar") || detail.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".gz"))
						zipFileIds.add(detail.getId());
				});

				// This backup directory prefixes each row's bankFilePath.
				String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
				boolean isSupportPushAll = false;
				// The count check normally requires every listed row to have been downloaded.
				// Example: 5 listed, 4 downloaded, no archives and today-receipt support off gives
				// a mismatch and a retry.
				int saveOfDataCount = detailList.size(); // 下载前所有文件数量
				int successOfCount = successOfDetails.size(); // 下载成功的文件数量
				BankFtpProperties ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
				// The check is waived only when the property equals the string "true".
				if (Objects.equals(ftpProperties.isSupportTodayReceipt(), "true")) {
					saveOfDataCount = successOfCount;
				}
				// With archives listed, the extracted files replace the archive rows. Example: one
				// listed zip and 12 extracted files set the expected count to 12, and the zip row
				// is deleted at the end.
				if (zipFileIds.size() > 0) { // 存在压缩包
					saveOfDataCount = successOfCount;
					isSupportPushAll = true;
				}
				if (saveOfDataCount == successOfCount) {
					// The map keyed by file name decides for each downloaded file whether it is
					// new, a row to refresh, or a done row to leave untouched.
					Map<String,DownloadListDetail> existDetailMap = Maps.newHashMapWithExpectedSize(detailList.size());
					detailList.forEach(item->existDetailMap.put(item.getFileName(),item));
					List<DownloadListDetail> updateDetailList = new ArrayList<>(16);
					List<DownloadListDetail> insertDetailList = new ArrayList<>(16);
					// Shared by every installTaskDetailInfo call of this batch, so match codes
					// computed for different files are suffixed on collision.
					Map<String,Integer> detailNoMap = Maps.newHashMapWithExpectedSize(successOfCount);
					for (DownloadListDetail listDetail : successOfDetails){
						String fileName = listDetail.getFileName();
						String receiptJsonStr = listDetail.getReceiptJson();
						// 未返回报文时由银行实现根据文件组装
						if(StringUtils.isEmpty(receiptJsonStr)){
							// When the bank returned no JSON, the implementation builds it from
							// the file, and the trade date is added under the match-rule key the
							// JSON reads. This is the JSON later passed to MatchRule.
							receiptJsonStr = downloadHandle.installReceiptJson(fileName);
							JSONObject jsonObject = JSONObject.parseObject(receiptJsonStr);
							jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2],transDateStr);// addTransDate
							receiptJsonStr = jsonObject.toJSONString();
						}
						DownloadListDetail downloadListDetail = existDetailMap.get(fileName);
						// Only new files get the defect check against the mandatory fields;
						// refreshed rows keep whatever defect flags they had.
						if (downloadListDetail == null){
							listDetail.setReceiptJson(receiptJsonStr);
							isDefectMatchFiledValue(listDetail,receiptParamsMap);// 检查是否存在缺陷
							listDetail = installTaskDetailInfo(listDetail,detailNoMap,bakFilePath,task,false);
							insertDetailList.add(listDetail);
						}else {
							if (!isNeedSkip(downloadListDetail)){
								downloadListDetail.setReceiptJson(receiptJsonStr);
								downloadListDetail = installTaskDetailInfo(downloadListDetail, detailNoMap, bakFilePath, task, false);
								// Both checks run after installTaskDetailInfo has already reset
								// the match and upload flags for this row.
								if (downloadListDetail.getMatchFlag() != MatchStatusEnum.SUCCESS.getId()) {
									downloadListDetail.setMatchFlag(MatchStatusEnum.SATRT.getId());
								}
								if (downloadListDetail.getUploadFlag() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
									downloadListDetail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
								}
								updateDetailList.add(downloadListDetail);
							}else {
								// A done row keeps its match code but registers it in detailNoMap,
								// so a new file producing the same code gets a suffix. Example:
								// kept code X followed by a new X gives X-0001.
								String detailNo = downloadListDetail.getDetailNo();
								if (detailNoMap.containsKey(detailNo)) {//获取到的存在相同流水号
									int recount = detailNoMap.get(detailNo);
									recount++;
									detailNoMap.put(detailNo, recount);
								} else {
									detailNoMap.put(detailNo, 0);
								}
							}
						}
					}
					// A second uniqueness pass runs over refreshed rows first and new rows after.
					// The first holder of a code keeps it and later ones get -0001, -0002; %04d
					// pads the counter, so 12 becomes -0012. Done rows are not part of this pass.
					Map<String,Integer> countMap = Maps.newHashMapWithExpectedSize(8);
					for (DownloadListDetail detail : updateDetailList){
						String receiptNo = detail.getDetailNo();
						if (countMap.containsKey(receiptNo)){
							int count = countMap.get(receiptNo) + 1;
							countMap.put(receiptNo,count);
							receiptNo += "-" + String.format("%04d", count);
							logger.info("回单码重复--{}",receiptNo);
						}else {
							countMap.put(receiptNo,0);
						}
						detail.setDetailNo(receiptNo);
					}
					for (DownloadListDetail detail : insertDetailList){
						String receiptNo = detail.getDetailNo();
						if (countMap.containsKey(receiptNo)){
							int count = countMap.get(receiptNo) + 1;
							countMap.put(receiptNo,count);
							receiptNo += "-" + String.format("%04d", count);
							logger.info("回单码重复--{}",receiptNo);
						}else {
							countMap.put(receiptNo,0);
						}
						detail.setDetailNo(receiptNo);
					}
					// New rows are saved individually so each generated id can key its JSON; rows
					// without JSON get no JSON record.
					insertDetailList.forEach(detail->{
						DownloadListDetail insertResult = downloadListDetailService.save(detail);
						if(EBGStringUtils.isNotEmpty(detail.getReceiptJson())) {
							// 保存JSON报文
							saveOrUpdateReceiptJson(insertResult.getId(), detail.getReceiptJson(), detail.getCustomNo());
						}
					});

					logger.info("回单详情-新增记录--{}，更新条数：{}",insertDetailList.size(),updateDetailList.size());
					downloadListDetailService.updateAll(updateDetailList);

					// Archive rows are deleted only after their extracted files have been saved,
					// and only when archives were found.
					if (isSupportPushAll) downloadListDetailService.deleteAll(zipFileIds); // 删除压缩包数据

					// 更新task类信息
					task.setExpmsg("");
					// receiptNum equals the number downloaded, since this branch runs only when
					// both counts are equal.
					task.setRedo(0);
					task.setReceiptNum(saveOfDataCount);
					task.setDefectType(ReceiptDefectTypeEnum.FINISH.getCode());
					updateTaskStatus(task, TaskStatus.DOWNLOADED.getId());
					logger.info("下载任务：" + task.getId() + "结束。");
					// The upload runs synchronously in this thread, still under the lock held by
					// subProcess.
					upload(task);
				} else {
					// On a count mismatch the task stays at COMPLETED so preTask makes it
					// DOWNLOADING again; the stored rows are left as they are.
					logger.info("下载任务：" + task.getId() + "未完全下载完毕，设置重试一次。"+task.getAccNo()+"-"+task.getTransDate());
					task.setExpmsg(String.format(ResManager.loadKDString("共计%1$s个文件下载失败，%2$s", "DownLoadTask_16",
							"ebg-receipt-business", new Object[0]), failedCount, expMsg));
					task.setRedo(task.getRedo() + 1);
					updateTaskStatus(task, TaskStatus.COMPLETED.getId());
					return;
				}
			} else {
				// A non-success response returns the task to COMPLETED with the bank message and
				// the counter raised, unless judgeReceiptIsPushAll marked it NULL.
				ErrorHandUtils.getInstance().judgeReceiptIsPushAll(task);
				if (!Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
					logger.info("回单下载调度-download-下载失败-{}-{}",accNo,transDate);
					String message = receiptResponseEB.getMessage();
					task.setExpmsg(message);
					task.setRedo(task.getRedo() + 1);
					updateTaskStatus(task,TaskStatus.COMPLETED.getId());
					logger.info("下载回单任务-获取回单文件列表失败，重置状态为预处理完成-任务ID:{}-账户:{}-日期：{}-失败原因：{}",taskId,accNo,transDate,message);
				} else {
					updateNullReceipt(task);
				}
			}
		} catch (Exception e) {
			logger.info("回单下载调度-download-下载异常-{}-{}-{}", accNo, transDate, e.getMessage());
			logger.error("回单下载发生异常。", e);
			// Stored rows not yet fully done are marked FAILED in memory. The marks are saved only
			// if neither the no-transaction rule nor the automatic retry returns first.
			List<DownloadListDetail> details = downloadListDetailService.selectByRefId(taskId);
			for (DownloadListDetail detail : details) {
				if (!isNeedSkip(detail)){
					detail.setExpmsg(ReceiptExceptionUtil.formatException(e, 255));
					detail.setStatus(TaskStatus.FAILED.getId());
					detail.setCompleteTime(LocalDateTime.now());
				}
			}

			// Here the error is classified after the rows are marked, which affects only the
			// task's defect type.
			ErrorHandUtils.getInstance().classifyByErrorInfo(e, task);
			// The NULL shortcut is skipped in test environments, as in the other catch blocks.
			if (!FileCommonUtils.isTestEnv() && Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
				updateNullReceipt(task);
				return;
			}
			// 增加可用性
			if (isNeedRetryDownload(task, e.getMessage()))
				return;// 已置为重试状态

			// The task falls back to COMPLETED with the formatted exception text, so the download
			// is retried on the next run.
			downloadListDetailService.updateAll(details);
			task.setExpmsg(ReceiptExceptionUtil.formatException(e, 255));
			task.setRedo(task.getRedo() + 1);
			updateTaskStatus(task,TaskStatus.COMPLETED.getId());

		}
	}
	/**
	 * Closes a day judged to have no transactions. It deletes every detail row not yet fully done,
	 * sets a no-transaction message, clears the retry counter and receipt count, and saves the
	 * task as FINISH. updateTaskStatus then recomputes the detail flag and transaction count from
	 * the stored data.
	 */
	private void updateNullReceipt(DownloadListTask task){
		long taskId = task.getId();
		List<DownloadListDetail> details = downloadListDetailService.selectByRefId(taskId);
		List<Long> deleteDetailIds = new ArrayList<>(16);
		details.forEach(o -> {
			if (!isNeedSkip(o)) {
				deleteDetailIds.add(o.getId());
			}
		});
		// Rows already matched and uploaded are kept, so earlier successful work survives closing
		// the day.
		downloadListDetailService.deleteAll(deleteDetailIds);
		task.setExpmsg(ResManager.loadKDString("当天没有交易流水",
				"DownLoadTask_8", "ebg-receipt-business", new Object[0]));
		task.setRedo(0);
		task.setReceiptNum(0);
		task.setTxDetailNum(0);
		task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
		updateTaskStatus(task,TaskStatus.FINISH.getId());
	}
	/**
	 * Decides whether a failure should become an automatic retry, and performs it: RETRYING,
	 * counter 0 and an explanatory message. It returns true only when all of these hold: receipts
	 * are files, the day has transactions (pulled by the platform or stored locally), automatic
	 * retry is enabled, and the retry window has not passed. Callers return at once on true and
	 * apply their own failure handling on false.
	 */
	private boolean isNeedRetryDownload(DownloadListTask task, String message){
		String bankVersionId = task.getBankVersionId();
		LocalDate transDate = task.getTransDate();
		String accNo = task.getAccNo();
		String customId = task.getCustomNo();
		// For message-format receipts this is false, so those callers always fall through to their
		// own handling.
		if(!RequestContextUtils.receiptFormatIsFile())
			return false;
		boolean isPullDetail = ReceiptCommonAipUtil.isPullRecordByCustomIdTransDateAndAccNo(customId,task.getTransDate(),accNo);
		// 判断是否有交易流水
		List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo,bankVersionId,transDate,transDate);
		// cosmic有拉取交易明细 或者是fep已经获取了明细则，需要设置为重新下载
		if (isPullDetail || detailInfoList.size() > 0){// 满足任意条件都判断为应该存在
			// The window is tracked per task under the key customNo plus task id, whose cached
			// value is the date of the first automatic retry.
			String cacheName = task.getCustomNo() + task.getId();
			String cacheValue = CosmicCache.get(cacheName);
			if (RequestContextUtils.isReceiptAutoRetryDownload()){
				ReceiptSystemProperties receiptSystemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
				int retryingDay = receiptSystemProperties.getRetryingDay();
				// minusDays with a negated count adds days. Example: first retry on day 1 with
				// retryingDay 3 gives day 4; a run on day 4 still retries and a run on day 5
				// stops.
				if (StringUtils.isNotEmpty(cacheValue)){
					LocalDate lastDate = LocalDateUtil.parserDate(cacheValue);
					if (lastDate.minusDays(-retryingDay).isBefore(LocalDate.now()))
						return false;// 超过重试天数，不再自动重试
				}else {
					//缓存使用，需要保留久一点，不然获取不到，无法进行下次判断
					CosmicCache.putIfAbsentWithExpire(cacheName,LocalDateUtil.formatDate(LocalDate.now()), retryingDay * 24 * 3600 + 3600, TimeUnit.SECONDS);
				}
				// The reason is wrapped in the retry message, and the whole message is then cut to
				// 255 characters.
				task.setExpmsg(String.format(ResManager.loadKDString("该账号存在交易流水，回单任务执行失败，正在重新下载电子回单，请耐心等待,失败原因：%s", "DownLoadTask_17",
						"ebg-receipt-business", new Object[0]), message));

				task.setExpmsg(formatException(task.getExpmsg(),255));
				task.setRedo(0);
				task.setTxDetailNum(detailInfoList.size());
				task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
				updateTaskStatus(task,TaskStatus.RETRYING.getId());
				logger.info("存在流水，回单任务自动重新下载-{}-{}-交易明细数-{}",accNo,transDate,detailInfoList.size());
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns "" for null or empty input, otherwise at most the first length characters, with no
	 * ellipsis. Example: 300 characters and length 255 give 255 characters.
	 */
	public static String formatException(String message,int length) {
		if (EBGStringUtils.isNotEmpty(message)){
			if (message.length()>length)
				message = message.substring(0,length);
		}else {
			message = "";
		}
		return message;
	}

	/**
	 * Maps an account number by its trimmed length. Null gives null. A length of 19 returns the
	 * input exactly as passed, whitespace included. A length of 21 drops the first two characters
	 * of the trimmed value. Any other length keeps the last 15 characters, so a 17-character
	 * number loses its first 2 and shorter numbers stay whole.
	 */
	public static String fixAccNoTo15Or19(String accNo) {
		String retAccNo = null;
		if (null != accNo) {
			String trimmedAccNo = accNo.trim();
			if (trimmedAccNo.length() == 19) {
				retAccNo = accNo;
			} else if (trimmedAccNo.length() == 21) {
				retAccNo = trimmedAccNo.substring(2);
			} else {
				retAccNo = getLastNString(trimmedAccNo, 15);
			}
		}
		return retAccNo;
	}

	/**
	 * Returns the last count characters, or the whole string when it is no longer than count.
	 */
	private static String getLastNString(String accNo, int count) {

		String result = accNo;
		if (accNo.length() > count) {
			int startIndex = accNo.length() - count;
			result = accNo.substring(startIndex);
		}
		return result;
	}

	/**
	 * Fills a message-format row. Its detail number comes from the bank's receipt number unless
	 * that is empty, and its backup path is empty, so bankFilePath is just the separator plus the
	 * file name. It is marked upload success at once, since there is no file to upload.
	 */
	private DownloadListDetail installXmlTaskDetailInfo(DownloadListDetail downloadListDetail,Map<String,Integer> detailNoMap,DownloadListTask task) {
		downloadListDetail = installTaskDetailInfo(downloadListDetail,detailNoMap,"",task,true);
		downloadListDetail.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
		return downloadListDetail;
	}
	/**
	 * Assigns the row's match code and resets its processing state for this task. File receipts
	 * always get a code from MatchRule, built from the account (shortened for the ABC_DC version),
	 * the date and the JSON; message receipts keep their own number when present. An empty code
	 * throws ReceiptDownLoadException. Repeated codes get suffixes: three X codes become X, X-0001
	 * and X-0002.
	 */
	private DownloadListDetail installTaskDetailInfo(DownloadListDetail downloadListDetail,Map<String,Integer> detailNoMap,String bakFilePath,DownloadListTask task,boolean isXmlReceipt) {
		String fixAccount = task.getAccNo();
		// ABC_DC 版本的账号截取为15位或19位后再匹配
		if(Objects.equals(task.getBankVersionId(),"ABC_DC"))
			fixAccount = fixAccNoTo15Or19(fixAccount);

		// 设置回单匹配码,并去掉重复的
		String detailNo = downloadListDetail.getDetailNo();
		// For file receipts any number the bank supplied is replaced, so the match code always
		// derives from the JSON.
		if (!isXmlReceipt || StringUtils.isEmpty(detailNo))
			detailNo = MatchRule.getInstance().getReceiptMatchNo(fixAccount,
					LocalDateUtil.formatDate(task.getTransDate()), downloadListDetail.getReceiptJson());
		// 分配的流水号不能为空
		if (EBGStringUtils.isEmpty(detailNo))
			throw new ReceiptDownLoadException(String.format(ResManager.loadKDString("回单匹配码不能为空-账号：%1$s,回单日期：%2$s",
					"DownLoadTask_18", "ebg-receipt-business", new Object[0]), downloadListDetail.getAccNo(),downloadListDetail.getTransDate()));

		if (detailNoMap.containsKey(detailNo)) {//获取到的存在相同流水号
			int recount = detailNoMap.get(detailNo);
			recount++;
			detailNoMap.put(detailNo, recount);
			detailNo += "-" + String.format("%04d", recount);
		} else {
			detailNoMap.put(detailNo, 0);
		}
		// The code is capped at 255 characters after any suffix is added.
		if (detailNo.length() > 255) {
			detailNo = detailNo.substring(0, 255);
		}
		downloadListDetail.setDetailNo(detailNo);
		// 数据写入
		downloadListDetail.setStatus(TaskStatus.DOWNLOADED.getId()); // 回单已下载待上传
		downloadListDetail.setCompleteTime(LocalDateTime.now()); // 回单下载完成时间
		downloadListDetail.setMatchFlag(MatchStatusEnum.SATRT.getId());  //开始匹配
		downloadListDetail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId()); // 上传动作开始
		// All rows of one task share the backup directory derived from bank version, account and
		// date.
		downloadListDetail.setBankFilePath(bakFilePath + File.separator + downloadListDetail.getFileName());
		downloadListDetail.setExpmsg("");
		// These fields reset the query flag and the upload retry count and message, so a
		// re-downloaded row is processed again from the start.
		downloadListDetail.setQueryFlag("0");
		downloadListDetail.setUploadRedo(0);
		downloadListDetail.setUploadExpMsg("");
		downloadListDetail.setRefid(task.getId());
		downloadListDetail.setTransDate(task.getTransDate());
		downloadListDetail.setAccNo(task.getAccNo());
		downloadListDetail.setBankLoginId(task.getBankLoginId());
		downloadListDetail.setBankVersionId(task.getBankVersionId());
		downloadListDetail.setCustomNo(task.getCustomNo());
		downloadListDetail.setRefid(task.getId());
		return downloadListDetail;
	}

	/**
	 * Stores the receipt JSON of one detail row, keyed by the row id as a string. A row without a
	 * record gets a new one with a creation time and customer number; an existing record is
	 * rewritten only when the text differs. Empty JSON throws ReceiptDownLoadException before any
	 * write.
	 */
	private void saveOrUpdateReceiptJson(long detailId, String json, String customId) {
		EBCReceiptInfoJsonService receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
		ReceiptJson receiptJson = receiptInfoJsonService.findByDetailId(detailId);
		if (EBGStringUtils.isEmpty(json)) {
			throw new ReceiptDownLoadException(ResManager.loadKDString("回单报文不能为空", "DownLoadTask_12",
					"ebg-receipt-business", new Object[0]));
		}
		if (receiptJson == null) {
			receiptJson = new ReceiptJson();
			receiptJson.setJson(json);
			receiptJson.setReceiptDetailId(detailId + "");
			receiptJson.setCreatetime(LocalDateTime.now());
			receiptJson.setCustomNo(customId);
			receiptInfoJsonService.save(receiptJson);
		} else {
			if (!Objects.equals(receiptJson.getJson(), json)) {
				receiptJson.setJson(json);
				receiptInfoJsonService.update(receiptJson);
			}
		}

	}

	/**
	 * A row counts as done, and is kept across re-fetches and re-downloads, only when it is both
	 * matched successfully and uploaded successfully.
	 */
	private boolean isNeedSkip(DownloadListDetail downloadListDetail){
		if (downloadListDetail.getMatchFlag()==MatchStatusEnum.SUCCESS.getId() && downloadListDetail.getUploadFlag()==UploadStatusEnum.UPLOAD_SUCCESS.getId()){
			return true;
		}
		return false;
	}

	/**
	 * Uploads the files of a task that just reached DOWNLOADED by running an upload actuator
	 * inline with an UPLOAD request mirroring this task, including its batch number. The context
	 * is captured before the upload task's afterTask and put back after it, so the rest of this
	 * download run, including its own afterTask, still works with a context.
	 */
	public void upload(DownloadListTask downloadListTask) {
		String bankVersionId = downloadListTask.getBankVersionId();
		ReceiptHandlerRequest receiptRequest = new ReceiptHandlerRequest();
		receiptRequest.setBankVersion(downloadListTask.getBankVersionId());
		receiptRequest.setType(HandlerType.UPLOAD.getName());
		receiptRequest.setBankLoginId(downloadListTask.getBankLoginId());
		receiptRequest.setCustomId(downloadListTask.getCustomNo());
		receiptRequest.setAccNo(downloadListTask.getAccNo());
		receiptRequest.setTaskId(downloadListTask.getId());
		receiptRequest.setTransDate(LocalDateUtil.formatDate(downloadListTask.getTransDate()));
		// 为了使两次请求信息一致
		receiptRequest.setBatchSeqId(downloadListTask.getBatchNo());
		logger.info("将任务ID:{}-银行版本：{}-账号：{}-下载完成立刻进行文件上传", downloadListTask.getId(), bankVersionId, downloadListTask.getAccNo());
		ReceiptUploadTask uploadTask = new ReceiptUploadTask(receiptRequest);
		// subProcess and afterTask run only when the upload preTask reports true.
		if (uploadTask.preTask()) {
			uploadTask.subProcess();
			EBContext ebContext = EBContext.getContext();
			uploadTask.afterTask();
			EBContext.setContext(ebContext);
		}
	}
	/**
	 * Flags a row as defective when ReceiptMatchUtils reports missing mandatory fields in its
	 * JSON, storing the returned description; a row with no report keeps its previous defect
	 * flags.
	 */
	public void isDefectMatchFiledValue(DownloadListDetail downloadListDetail, Map<String, String> receiptParamsMap) {
		ReceiptMatchUtils receiptMatchUtils = ReceiptMatchUtils.getInstance();

		String defectMsg = receiptMatchUtils.isDefectByMatchNo(downloadListDetail.getReceiptJson(), receiptParamsMap);
		if (StringUtils.isNotEmpty(defectMsg)){
			downloadListDetail.setMatch_is_defect(MatchDefectStatusEnum.YES.getCode());
			downloadListDetail.setMatch_defect_desc(defectMsg);
		}
	}
}
