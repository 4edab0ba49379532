<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="stepFields" value="decision,reason,notMakeAppointment,appointment1Date,appointment1Time,appointment2Date,appointment2Time,appointment3Date,appointment3Time,duration,professionalQualificationRating,educationalQualificationRating,referenceHistoryRating"/>
<%@ include file="top.jspf" %>
<%@ include file="evaluation.jspf" %>
<%@ include file="bottom.jspf" %>
