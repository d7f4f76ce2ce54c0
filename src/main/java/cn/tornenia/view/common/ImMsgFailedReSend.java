/*
 * Resends chat messages that are stored locally as failed, for private, group and club chats. Each
 * public ReSend method loads the signed-in user's profile. If the matching table reports failed
 * messages, it starts a thread that, for up to three passes, loads the failed list, resends each
 * entry, sleeps ten seconds and recounts. The send helpers rebuild the outgoing message from the
 * stored entity. They first upload files for types 1 and 2, or fill in location text for type 3,
 * and then pass the message to a request bean with an AsynRequest holding the entity. Any failure
 * posts what 101 with the entity to the application handler.
 */
package cn.tornenia.view.common;

import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.WSRequest;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImMsgFailedReSend {
	/**
	 * Request singletons are fetched from ApplicationContext by bean name when this object is
	 * constructed. The user adapter uses the application context, so it is not tied to any
	 * activity.
	 */
	private WSRequest wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
	private IMRequest imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
	private ClubRequest mclubReq = (ClubRequest) ApplicationContext.getBean("clubRequest");
	private GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());

	public void ReSendPrivateMsgFailed() {
		dbUserInfoAdapter.open();
		// The profile is read on the caller's thread before the worker starts, so every resend in
		// every pass reuses this one snapshot.
		final UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		final UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
		dbMsgAdapter.open();
		// This count decides whether a thread is started at all; with zero failed messages no
		// thread runs.
		final int failedMsgCount = dbMsgAdapter.queryFailedMsgCount();
		if (failedMsgCount > 0) {
				Thread msgRend = new Thread(){
					@Override
					public void run() {
						// The loop stops when the recount reaches zero, after three completed
						// passes, or when the user id reads 0 at the start of a pass. For example,
						// with 5 failed messages and a recount of 0 after the first pass, the loop
						// ends after one pass.
						int falledMsgCot = failedMsgCount;
						int sendCount = 0;
						while(falledMsgCot > 0 && sendCount<3 && SysInfo.getUserid() != 0){
							List<ChatEntity> failedMsgList = dbMsgAdapter.queryFailedMsgList();
							for(int i=0; i<failedMsgList.size();i++){
								boolean isfriend = dbUserInfoAdapter.isFriend(failedMsgList.get(i).getTargetUserId(), SysInfo.getUserid());
								// A count of at most 1 marks the resend as a first chat with this
								// target.
								int count = dbMsgAdapter.querySevenAfterMessage(failedMsgList.get(i).getTargetUserId(), SysInfo.getUserid());
								sendMsgToFriend(failedMsgList.get(i),userInfo,isfriend,(count <=1?true:false));
							}
							failedMsgList.clear();
							try {
								// The recount happens only after the pause. An interrupt skips
								// both the recount and the sendCount increment, so that pass does
								// not count toward the three.
								sleep(10000);
								falledMsgCot = dbMsgAdapter.queryFailedMsgCount();
								sendCount++;
							} catch (InterruptedException e) {
							}
						}
					}
				};
				msgRend.start();
		}
		dbMsgAdapter.close();
	}

	/**
	 * Runs on the resend thread, and uploads synchronously before the message request is issued.
	 * Returns without sending when the entity or the profile is null.
	 */
	private void sendMsgToFriend(ChatEntity chatEntity,final UserInfo selfInfo,boolean isFriend,final boolean isFirstChat) {
		if (chatEntity == null || selfInfo == null) {
			return;
		}
		long tuserid = chatEntity.getTargetUserId();
		String content = chatEntity.getContent();
		final UserMessage msg = new UserMessage();
		msg.setOwer((int) SysInfo.getUserid());
		msg.setTuserid(tuserid);
		msg.setType(chatEntity.getContentType());
		// Chat time is held as a Date and sent in seconds; for example, 12,345,000 ms becomes
		// 12,345.
		msg.setTime(chatEntity.getChatTime().getTime() / 1000);
		msg.setLtime(chatEntity.getLtime());
		msg.setUsername(selfInfo.getUsername());
		msg.setShead(selfInfo.getShead());
		msg.setSrc(0);
		msg.setSex(selfInfo.getSex());
		// src was already set to 0 above, so only the friend flag differs between the branches.
		if (isFriend) {
			msg.setIsFriend(1);
			msg.setSrc(0);
		} else {
			msg.setIsFriend(0);
		}
		if (isFirstChat) {
			msg.setIsFirstChat(1);
		} else {
			msg.setIsFirstChat(0);
		}
		try {
			final Map<String, Object> reqMap = new HashMap<String, Object>();
			// reqMap travels with the AsynRequest so the response side gets the original entity
			// and, after uploads, the new server names or location text.
			reqMap.put("entity", chatEntity);
			if (chatEntity.getContentType() == 2) {
				File fbig = new File(chatEntity.getBigFilePath());
				File fsmall = new File(chatEntity.getSmallFilePath());
				// The small file goes first and the big file second; the "res" header and the
				// reading of uids[0] as small and uids[1] as big follow the same order.
				File[] srcfile = new File[2];
				srcfile[0] = fsmall;
				srcfile[1] = fbig;
				InputStream bs = FileUtility.getZipInputStream(srcfile);
				Map<String, String> headerParams = new HashMap<String, String>();
				String res = fsmall.getName() + "|" + fbig.getName();
				headerParams.put("res", res);
				headerParams.put("src", "101");
				// Three attempts in total. time goes from 3 to 2 and from 2 to 1 on the first two
				// failures, which retry. On the third failure it reaches 0 and the exception is
				// rethrown to the outer catch. A non-zero doneCode is turned into an exception so
				// that it is retried the same way.
				int time = 3;
				JSONObject ret;
				while (true) {
					try {
						ret = wsRequest.uploadMultifiles(bs, headerParams);
						int donecode = ret.getInt("doneCode");
						if (donecode != 0) {
							throw new RuntimeException("doneCode :" + donecode);
						}
						break;
					} catch (Exception e) {
						if (--time > 0) {
							// A fresh zip stream is built for each retry instead of reusing the
							// stream from the failed attempt.
							bs = FileUtility.getZipInputStream(srcfile);
							continue;
						} else {// 重试3次后，抛出异常
							throw e;
						}
					}
				}
				final String uuid = ret.getString("uuids");
				content = uuid;
				final String[] uids = uuid.split("\\|");
				reqMap.put("newBigName", uids[1]);
				reqMap.put("newSmallName", uids[0]);
			} else if (chatEntity.getContentType() == 1) {
				InputObject bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
				int time = 3;
				JSONObject ret;
				while (true) {
					try {
						ret = wsRequest.uploadSinglefile(bs, null);
						int donecode = ret.getInt("doneCode");
						if (donecode != 0) {
							throw new RuntimeException("doneCode :" + donecode);
						}
						break;
					} catch (Exception e) {// 重试3次后，抛出异常
						if (--time > 0) {
							bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
							continue;
						} else {
							throw e;
						}
					}
				}
				reqMap.put("uuid", ret.getString("uuid"));
				// Voice content becomes uuid|length; for example, uuid abc with length 7 gives
				// "abc|7".
				content = ret.getString("uuid") + "|" + chatEntity.getVoiceLenth();
			} else if (chatEntity.getContentType() == 3) {
				// Polls for up to 30 s. If the location is still null at 29.4 s, the next wait is
				// min(1000, 600) = 600 ms, and the following check finds no time left and leaves
				// the loop. In that case content keeps the stored text.
				long timeOut = 30000L;
				long startTime = System.currentTimeMillis();
				// 超时则保留原内容
				locate: while (true) {
					// Any exception in this block is swallowed and the outer loop starts again,
					// still measured against the original startTime.
					try {
						while (SysInfo.getLastLocation() == null) {
							long curTime = System.currentTimeMillis();
							if (timeOut - (curTime - startTime) <= 0) {
								break locate;
							}
							synchronized (this) {
								// wait requires holding this object's monitor; the timeout limits
								// each pause to at most one second.
								this.wait(Math.min(1000, timeOut - (curTime - startTime)));
							}
						}
						// A zero latitude or longitude is sent as "0|0"; otherwise longitude comes
						// before latitude.
						if (SysInfo.getLastLocation().getLatitude() != 0 && SysInfo.getLastLocation().getLongitude() != 0) {
							content = SysInfo.getLastLocation().getLongitude() + "|" + SysInfo.getLastLocation().getLatitude();
						} else {
							content = "0|0";
						}
						reqMap.put("content", content);
						break;
					} catch (Exception e) {
					}
				}
			}
			// For type 0 and any other type not handled above, the private path sends the stored
			// text unchanged.
			msg.setContent(content);
			imRequest.sendMessage(chatEntity.getSeq(), msg, new AsynRequest(ApplicationContext.getHandler(), reqMap));
		} catch (Exception e) {
			// Any failure, including the third failed upload, is reported as what 101 with the
			// entity as obj.
			Message errMsg = ApplicationContext.getHandler().obtainMessage(101, chatEntity);// error
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
	}

	/**
	 * Same pass-and-recount scheme as the private resend, but over the group table and without
	 * friend or first-chat lookups.
	 */
	public void ReSendGroupMsgFailed() {
		dbUserInfoAdapter.open();
		final UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		final GroupMessageAdapter dbMsgAdapter = new GroupMessageAdapter(AltaNorApplication.getAppContext());
		dbMsgAdapter.open();
		final int failedMsgCount = dbMsgAdapter.queryFailedMsgCount();
		if (failedMsgCount > 0) {
				Thread msgRend = new Thread(){
					@Override
					public void run() {
						int falledMsgCot = failedMsgCount;
						int sendCount = 0;
						while(falledMsgCot > 0 && sendCount<3 && SysInfo.getUserid() != 0){
							List<GroupChatEntity> failedMsgList = dbMsgAdapter.queryFailedMsgList();
							for(int i=0; i<failedMsgList.size();i++){
								sendGroupMessage(failedMsgList.get(i), userInfo);
							}
							failedMsgList.clear();
							try {
								sleep(10000);
								falledMsgCot = dbMsgAdapter.queryFailedMsgCount();
								sendCount++;
							} catch (InterruptedException e) {
							}
						}
					}
				};
				msgRend.start();
		}
		dbMsgAdapter.close();
	}

	/**
	 * Builds a GroupMessage carrying the whole profile. The entity's time is passed as stored,
	 * without the millisecond-to-second conversion used in the private path.
	 */
	private void sendGroupMessage(GroupChatEntity chatEntity,final UserInfo selfInfo) {
		String content = chatEntity.getContent();
		final GroupMessage msg = new GroupMessage();
		msg.setUserInfo(selfInfo);
		msg.setGroupid(chatEntity.getGroupid());
		msg.setTime(chatEntity.getTime());
		msg.setLtime(chatEntity.getLtime());
		msg.setType(chatEntity.getType());
		try {
			final Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("entity", chatEntity);
			if (chatEntity.getType() == 2) {
				File fbig = new File(chatEntity.getBigFilePath());
				File fsmall = new File(chatEntity.getSmallFilePath());
				File[] srcfile = new File[2];
				srcfile[0] = fsmall;
				srcfile[1] = fbig;
				InputStream bs = FileUtility.getZipInputStream(srcfile);
				Map<String, String> headerParams = new HashMap<String, String>();
				String res = fsmall.getName()+"|"+fbig.getName();
				headerParams.put("res", res);
				// The zip uploads tag src per chat kind: "101" for private, "102" for group and
				// "103" for club.
				headerParams.put("src", "102");
				int time = 3;
				JSONObject ret;
				while (true) {
					try {
						ret = wsRequest.uploadMultifiles(bs, headerParams);
						int donecode = ret.getInt("doneCode");
						if (donecode != 0) {
							throw new RuntimeException("doneCode :" + donecode);
						}
						break;
					} catch (Exception e) {
						if (--time > 0){ 
							bs = FileUtility.getZipInputStream(srcfile);
							continue;
						} else {// 重试3次后，抛出异常
							throw e;
						}
					}
				}
				final String uuid = ret.getString("uuids");
				content = uuid;
				final String[] uids = uuid.split("\\|");
				reqMap.put("newBigName", uids[1]);
				reqMap.put("newSmallName", uids[0]);
			} else if (chatEntity.getType() == 1) {
				InputObject bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
				int time = 3;
				JSONObject ret;
				// The group voice upload sends these headers, while the private voice upload
				// passes null.
				Map<String,String> headerParam  = new HashMap<String, String>();
				headerParam.put("_piv", "0");
				headerParam.put("restype", "1");
				headerParam.put("src", "101");
				while (true) {
					try {
						ret = wsRequest.uploadSinglefile(bs,headerParam);
						int donecode = ret.getInt("doneCode");
						if (donecode != 0) {
							throw new RuntimeException("doneCode :" + donecode);
						}
						break;
					} catch (Exception e) {// 重试3次后，抛出异常
						if( --time > 0){
							bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
							continue;
						} else {
							throw e;
						}
						
					}
				}
				reqMap.put("uuid", ret.getString("uuid"));
				content = ret.getString("uuid") + "|"+chatEntity.getVoiceLenth();
			} else if (chatEntity.getType() == 3) {
				long timeOut = 30000L;
				long startTime = System.currentTimeMillis();
				// The default is set before waiting, so a timeout sends "0|0" instead of the
				// stored text.
				content = "0|0";// 默认为0|0
				locate: while (true) {
					try {
						while (SysInfo.getLastLocation() == null) {
							long curTime = System.currentTimeMillis();
							if (timeOut - (curTime - startTime) <= 0) {
								break locate;
							}
							synchronized (this) {
								this.wait(Math.min(1000, timeOut - (curTime - startTime)));
							}
						}
						if (SysInfo.getLastLocation().getLatitude() != 0 && SysInfo.getLastLocation().getLongitude() != 0) {
							content = SysInfo.getLastLocation().getLongitude() + "|" + SysInfo.getLastLocation().getLatitude();
						} else {
							content = "0|0";
						}
						reqMap.put("content", content);
						break;
					} catch (Exception e1) {
					}
				}
			} else if (chatEntity.getType() == 0) {
				// Plain text (type 0) is converted with UTF2Unicode before sending, which the
				// private path does not do.
				content = UserHelper.UTF2Unicode(content);
			}
			msg.setContent(content);
			groupRequest.sendGroupMessage(chatEntity.getSeq(), msg, new AsynRequest(ApplicationContext.getHandler(), reqMap));
		} catch (Exception e) {
			Message errMsg = ApplicationContext.getHandler().obtainMessage(101, chatEntity);// error
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
	}
		
	/**
	 * Club resend also needs the caller's membership record for the seat fields; clubId applies to
	 * every failed message found.
	 */
	public void ReSendClubMsgFailed(final long clubId) {
		dbUserInfoAdapter.open();
		final UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		// Read before the adapter is closed; a null record makes every sendClubMsg call return
		// early.
		final ClubUserInfo clubUserInfo =dbUserInfoAdapter.queryClubUserByUserId(SysInfo.getUserid(), clubId);
		dbUserInfoAdapter.close();
		final ClubChatAdapter dbMsgAdapter = new ClubChatAdapter(AltaNorApplication.getAppContext());
		dbMsgAdapter.open();
		final int failedMsgCount = dbMsgAdapter.queryFailedMsgCount();
		if (failedMsgCount > 0) {
				Thread msgRend = new Thread(){
					@Override
					public void run() {
						int falledMsgCot = failedMsgCount;
						int sendCount = 0;
						while(falledMsgCot > 0 && sendCount<3 && SysInfo.getUserid() != 0){
							List<ChatEntity> failedMsgList = dbMsgAdapter.queryFailedMsgList();
							for(int i=0; i<failedMsgList.size();i++){
								// sendClubMsg starts its own thread for each message, so a pass
								// ends as soon as all sends are dispatched. The ten-second pause
								// does not wait for those uploads.
								sendClubMsg(failedMsgList.get(i), userInfo, clubId, clubUserInfo);
							}
							failedMsgList.clear();
							try {
								sleep(10000);
								falledMsgCot = dbMsgAdapter.queryFailedMsgCount();
								sendCount++;
							} catch (InterruptedException e) {
							}
						}
					}
				};
				msgRend.start();
		}
		dbMsgAdapter.close();
	}

	private void sendClubMsg(final ChatEntity chatEntity,final UserInfo selfInfo,final long clubId,final ClubUserInfo clubUserInfo) {
		if (chatEntity == null || selfInfo == null || clubUserInfo == null) {
			return;
		}
		// Each message gets a separate thread, so uploads for several messages can run at the same
		// time.
		Thread thread = new Thread (new Runnable(){
			@Override
			public void run() {
				String content = chatEntity.getContent();
				try {
					final Map<String, Object> reqMap = new HashMap<String, Object>();
					reqMap.put("entity", chatEntity);
					final UserMessage msg = new UserMessage();
					// Tuserid is set to the user's own id, and the time is the current time rather
					// than the stored chat time used in the other paths.
					msg.setTuserid(SysInfo.getUserid());
					msg.setType(chatEntity.getContentType());
					msg.setTime(SysInfo.getCurrentTime());
					msg.setUsername(selfInfo.getUsername());
					msg.setShead(selfInfo.getShead());
					msg.setSex(selfInfo.getSex());
					msg.setBirthday(selfInfo.getBirthday());
					msg.setSeattype(clubUserInfo.getSeattype());
					msg.setSeat(clubUserInfo.getSeat());
					if (chatEntity.getContentType() == 2) {
						File fbig = new File(chatEntity.getBigFilePath());
						File fsmall = new File(chatEntity.getSmallFilePath());
						File[] srcfile = new File[2];
						srcfile[0] = fsmall;
						srcfile[1] = fbig;
						InputStream bs = FileUtility.getZipInputStream(srcfile);

						Map<String, String> headerParams = new HashMap<String, String>();
						String res = fsmall.getName() + "|" + fbig.getName();
						headerParams.put("res", res);
						headerParams.put("src", "103");
						int time = 3;
						JSONObject ret;
						while (true) {
							try {
								ret = wsRequest.uploadMultifiles(bs, headerParams);
								System.out.println("Ret = " + ret);
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									throw new RuntimeException("doneCode :" + donecode);
								}
								break;
							} catch (Exception e) {
								if (--time > 0) {
									bs = FileUtility.getZipInputStream(srcfile);
									continue;
								} else {// 重试3次后，抛出异常
									throw e;
								}
							}
						}
						final String uuid = ret.getString("uuids");
						content = uuid;
						final String[] uids = uuid.split("\\|");
						reqMap.put("newBigName", uids[1]);
						reqMap.put("newSmallName", uids[0]);
					} else if (chatEntity.getContentType() == 1) {
						InputObject bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
						int time = 3;
						JSONObject ret;
						Map<String,String> headerParam  = new HashMap<String, String>();
						headerParam.put("_piv","0");
						headerParam.put("restype", "1");
						headerParam.put("src", "103");
						while (true) {
							try {
								ret = wsRequest.uploadSinglefile(bs, headerParam);
								System.out.println("Ret = " + ret);
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									throw new RuntimeException("doneCode :" + donecode);
								}
								break;
							} catch (Exception e) {// 重试3次后，抛出异常
								if (--time > 0) {
									bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
									continue;
								} else {
									throw e;
								}
								
							}
						}
						reqMap.put("uuid", ret.getString("uuid"));
						content = ret.getString("uuid") + "|"+chatEntity.getVoiceLenth();
					} else if (chatEntity.getContentType() == 3) {
						long timeOut = 30000L;
						long startTime = System.currentTimeMillis();
						content = "0|0";// 默认为0|0
						locate: while (true) {
							try {
								while (SysInfo.getLastLocation() == null) {
									long curTime = System.currentTimeMillis();
									if (timeOut - (curTime - startTime) <= 0) {
										break locate;
									}
									synchronized (this) {
										// Inside the anonymous Runnable, this refers to the
										// Runnable, so that is the monitor locked and waited on.
										this.wait(Math.min(1000, timeOut - (curTime - startTime)));
									}
								}
								if (SysInfo.getLastLocation().getLatitude() != 0 && SysInfo.getLastLocation().getLongitude() != 0) {
									content = SysInfo.getLastLocation().getLongitude() + "|" + SysInfo.getLastLocation().getLatitude();
								} else {
									content = "0|0";
								}
								reqMap.put("content", content);
								break;
							} catch (Exception e1) {
							}
						}
					} else if (chatEntity.getContentType() == 0) {
						content = UserHelper.UTF2Unicode(content);
						
					} else if (chatEntity.getContentType() == 4) {
						content = UserHelper.UTF2Unicode(content);
					}
					msg.setContent(content);
					mclubReq.sendMessageInClub(chatEntity.getSeq(), clubId, msg, new AsynRequest(ApplicationContext.getHandler(), reqMap));
				} catch (Exception e) {
					// Failures are reported from this per-message thread the same way as in the
					// other paths.
					Message errMsg = ApplicationContext.getHandler().obtainMessage(101, chatEntity);// error
					ApplicationContext.getHandler().sendMessage(errMsg);
				}
			}
		});
		thread.start();
	}
}
