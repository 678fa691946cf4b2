/*
 * Holds a send result: a job id, an error message and code, and a list of per-number message ids,
 * each field with a plain getter and setter.
 */
package com.ps.perfectotc.Entities;

import java.util.List;

public class OtpSend {

    String JobId, ErrorMessage, ErrorCode;
    List<Message> MessageData;

    /**
     * Message is an inner, non-static class, so creating one directly needs an enclosing OtpSend
     * instance; it pairs a number with its message id.
     */
    public class Message{
        String number, messageId;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public String getJobId() {
        return JobId;
    }

    public void setJobId(String jobId) {
        JobId = jobId;
    }

    public List<Message> getMessageData() {
        return MessageData;
    }

    public void setMessageData(List<Message> messageData) {
        MessageData = messageData;
    }

}
