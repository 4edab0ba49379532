<%@ include file="../common/erp_top.jspf" %>
<%@ include file="../common/job_offer.jspf" %>
</body>
</html>
